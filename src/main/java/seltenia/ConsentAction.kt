package seltenia

import model.ButtonType
import settings.ButtonCustomization

/**
 * A footer button: its label, what it does and its style from the customization.
 */
data class ConsentAction(
    val label: String,
    val type: ButtonType,
    val customization: ButtonCustomization?
)
