package uimodel

import app.tasks.Customization

/**
 * What the TCF layers take from the settings besides the TCF data: the customization, the default
 * storage, the labels, and whether Google's Additional Consent Mode is on with its provider ids.
 */
data class UiSettings(
    val customization: Customization,
    val storage: Any?,
    val labels: Triple<*, *, *>,
    val additionalConsentModeEnabled: Boolean,
    val additionalConsentModeIds: List<Int>
)
