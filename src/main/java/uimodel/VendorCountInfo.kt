package uimodel

/**
 * "Vendors: 42" under a purpose: the label and the count as text.
 */
data class VendorCountInfo(
    val label: String,
    val value: String
)
