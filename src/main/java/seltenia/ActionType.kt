/*
 * Lists what can trigger a recorded consent decision and classifies each cause as explicit or
 * implicit.
 */
package seltenia

import model.ConsentType

/**
 * What caused a consent decision to be recorded.
 */
enum class ActionType {
    ACCEPT_ALL_SERVICES,
    DENY_ALL_SERVICES,
    NON_EU_REGION,
    UPDATE_SERVICES,
    ESSENTIAL_CHANGE,
    INITIAL_PAGE_LOAD,
    TCF_STRING_CHANGE;

    /** The user's own choices are explicit; what the SDK records by itself is implicit. */
    fun type(): ConsentType = when (this) {
        // Only these three map to EXPLICIT; every other constant, including any new one, falls to
        // IMPLICIT.
        ACCEPT_ALL_SERVICES, DENY_ALL_SERVICES, UPDATE_SERVICES -> ConsentType.EXPLICIT
        else -> ConsentType.IMPLICIT
    }
}
