/*
 * Models the banner's look as the settings supply it: colours as hex strings, button styles, base
 * font size and the layout variant. Every field is exposed to Java through @JvmField, and nothing
 * here parses or checks the hex strings.
 */
package settings

import seltenia.SelteNiaHeader

/**
 * The banner colours as the settings give them, hex strings ("#0045A5"). text holds the four text
 * shades a..d; toggles holds the six toggle colours as a style [SelteNiaHeader].
 */
class CustomizationColor(
    @JvmField val text: TextColors,
    @JvmField val layerBackground: String,
    @JvmField val layerBackgroundSecondary: String,
    @JvmField val link: String,
    @JvmField val tab: String,
    @JvmField val overlay: String,
    @JvmField val overlayOpacity: Double,
    @JvmField val primary: String,
    @JvmField val toggles: SelteNiaHeader,
    @JvmField val acceptButton: ButtonCustomization?,
    @JvmField val denyButton: ButtonCustomization?,
    @JvmField val okButton: ButtonCustomization?,
    @JvmField val manageButton: ButtonCustomization?,
    @JvmField val saveButton: ButtonCustomization?
)

/** Title, body, secondary and disabled text colours. */
class TextColors(
    @JvmField val a: String,
    @JvmField val b: String,
    @JvmField val c: String,
    @JvmField val d: String
)

/**
 * All three values are nullable, so a button may set only some of them.
 */
class ButtonCustomization(
    @JvmField val background: String?,
    @JvmField val text: String?,
    @JvmField val cornerRadius: Int?
)

/** The base text size in sp. */
class FontCustomization(@JvmField val size: Float)

/** How the banner was laid out, recorded under "ui_variant". */
enum class ConsentResult {
    SHEET,
    FULL,
    POPUP_BOTTOM,
    POPUP_CENTER
}
