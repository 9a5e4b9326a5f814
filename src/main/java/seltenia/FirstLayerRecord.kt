package seltenia

/**
 * The GDPR first-layer options: shown only to users in the EU, and shown again after
 * [reshowGdprCmp] months (null or 0 for never).
 */
data class FirstLayerRecord(
    val dataProcessingInOtherCountriesFirstLayer: Boolean,
    val reshowGdprCmp: Int?,
)
