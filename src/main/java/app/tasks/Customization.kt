package app.tasks

import model.ButtonCustomizations
import settings.CustomizationColor
import settings.FontCustomization

/**
 * The banner's look as the settings give it: colours (with the per-button styles), font and logo.
 */
class Customization(
    @JvmField val color: CustomizationColor,
    @JvmField val font: FontCustomization,
    @JvmField val logoUrl: String?,
    // Corner radius of the layer in dp
    @JvmField val borderRadius: Int = 8
) {
    val buttonStyles: ButtonCustomizations
        get() = ButtonCustomizations(color.acceptButton, color.denyButton, color.okButton, color.saveButton, color.manageButton)
}
