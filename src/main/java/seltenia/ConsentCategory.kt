package seltenia

/**
 * A service's consent: whether it is given, and the decisions that led there, oldest first.
 */
data class ConsentCategory(
    val history: List<ConsentHistoryEntry>,
    val status: Boolean
)
