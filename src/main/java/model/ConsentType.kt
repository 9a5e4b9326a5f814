/*
 * A two-valued tag for the origin of a consent decision.
 */
package model

/**
 * Whether the user made a decision (explicit) or it was made for them (implicit).
 */
enum class ConsentType {
    EXPLICIT,
    IMPLICIT
}
