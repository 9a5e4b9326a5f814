/*
 * Models the footer of a consent layer, keeping portrait and landscape button rows apart.
 */
package seltenia

/**
 * A layer's footer. buttons holds the portrait rows, landscapeButtons the single landscape row;
 * enabled is the state of the CCPA opt-out toggle.
 */
data class CmpSettings(
    val poweredBy: PoweredByLabel?,
    val optOutToggle: PoweredByLabel?,
    val enabled: Boolean,
    val buttons: List<List<ConsentAction>>,
    val landscapeButtons: List<List<ConsentAction>>
) {
    /**
     * For footers without an opt-out toggle: optOutToggle is null and enabled is false.
     */
    constructor(
        poweredBy: PoweredByLabel?,
        buttons: List<List<ConsentAction>>,
        landscapeButtons: List<List<ConsentAction>>
    ) : this(poweredBy, null, false, buttons, landscapeButtons)
}
