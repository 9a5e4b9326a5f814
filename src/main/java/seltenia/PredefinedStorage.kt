package seltenia

/**
 * The storage information section of a card's details: what is known as text, and the button to
 * the detailed information when there is any.
 */
data class PredefinedStorage(
    val description: String,
    val storageInfo: StorageInfo?
)
