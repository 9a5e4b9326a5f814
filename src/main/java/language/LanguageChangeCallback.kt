package language

import consent.adapter.ConsentFacade
import facade.ReadyCallback

/**
 * Once the settings in the new language are loaded, makes it the SDK's language; TcfSettingsTask
 * kind 3 then merges the stored consents into them, saves them, loads the TCF language and runs
 * onSuccess. Kind 3 is the only one.
 */
class LanguageChangeCallback(
    @JvmField val facade: ConsentFacade,
    @JvmField val language: String,
    @JvmField val onSuccess: () -> Unit,
    @JvmField val onFailure: (Any?) -> Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(settings: Any?): Any? {
        facade.application.languageSettings.language = language
        // Kind 3 takes onSuccess as a ReadyCallback when TCF is on and as a function otherwise.
        val done = object : ReadyCallback, () -> Unit {
            override fun onReady() = onSuccess()
            override fun invoke() = onSuccess()
        }
        return consent.layer.TcfSettingsTask(onFailure, facade, language, done, 3).invoke()
    }
}
