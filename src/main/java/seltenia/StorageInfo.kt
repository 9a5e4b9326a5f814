package seltenia

/**
 * The button that opens a service's detailed storage information: its label, and what the dialog
 * shows (the disclosure URL and the disclosed items).
 */
data class StorageInfo(
    val label: String,
    val disclosureUrl: String?,
    val disclosures: Any?
)
