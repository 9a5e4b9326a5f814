/*
 * Wraps onSuccess as a callback that returns Unit and drops whatever onSuccess returns.
 */
package consent.adapter

/**
 * Runs onSuccess once settings are loaded: kind 1 at initialisation, kind 0 after a language
 * change.
 */
class SettingsSuccessCallback(@JvmField val facade: ConsentFacade, @JvmField val onSuccess: () -> Any?, @JvmField val kind: Int) : () -> Unit {

    override fun invoke() {
        onSuccess()
    }
}
