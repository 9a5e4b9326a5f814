package seltenia

import model.ConsentType

/**
 * One recorded decision on a service; timestamp is in milliseconds.
 */
data class ConsentHistoryEntry(
    val action: ActionType,
    val status: Boolean,
    val type: ConsentType,
    val language: String,
    val timestamp: Long
)
