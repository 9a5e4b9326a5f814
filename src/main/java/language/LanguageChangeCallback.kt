package language

import consent.adapter.ConsentFacade

/**
 * Once the settings in the new language are loaded, makes it the SDK's language and runs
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
        onSuccess()
        return Unit
    }
}
