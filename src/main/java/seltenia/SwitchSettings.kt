/*
 * Builds a card toggle's state, either from explicit values or from a service's essential flag and
 * consent status.
 */
package seltenia

/**
 * A toggle on a card. A disabled toggle only shows currentValue; id and label are set only for the
 * consent and legitimate-interest toggles of TCF purposes.
 */
data class SwitchSettings(
    val id: String?,
    val label: String?,
    val disabled: Boolean,
    val currentValue: Boolean
) {
    /**
     * Example: SwitchSettings(true, false) is a locked toggle shown off.
     */
    constructor(disabled: Boolean, currentValue: Boolean) : this(null, null, disabled, currentValue)

    /**
     * A service's toggle: locked for essential services, on when consent is given.
     */
    constructor(service: ServiceConsent) : this(null, null, service.isEssential, service.consent.status)
}
