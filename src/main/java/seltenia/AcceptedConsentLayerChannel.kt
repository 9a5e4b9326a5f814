/*
 * Three levels of a major.minor.patch version, from most to least significant.
 */
package seltenia

/**
 * The kinds of settings version change; a change of a kind the settings name asks for a new
 * decision.
 */
enum class AcceptedConsentLayerChannel {
    MAJOR,
    MINOR,
    PATCH
}
