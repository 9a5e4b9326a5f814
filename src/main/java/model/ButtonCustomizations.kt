package model

import settings.ButtonCustomization

/**
 * The per-button styles from the settings' customization; a null style uses the theme's.
 */
data class ButtonCustomizations(
    val acceptAll: ButtonCustomization?,
    val denyAll: ButtonCustomization?,
    val okButton: ButtonCustomization?,
    val save: ButtonCustomization?,
    val manageSettings: ButtonCustomization?
)
