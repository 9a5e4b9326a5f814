/*
 * Acts as a three-argument callback whose behaviour is picked by kind, with target supplying the
 * object it works on. Kind 0 changes the SDK language: it takes a language and success and failure
 * callbacks, checks the language against the loaded settings and starts the change. Every other
 * kind binds header and footer props to a layer view and renders its content.
 */
package consent.adapter

import dispatch.DispatchCallback
import errors.LogError
import errors.SdkError
import language.LanguageChangeCallback
import ui.builder.FullLayerBuilder
import ui.callback.UiCallback
import ui.footer.FooterProps
import ui.header.HeaderProps
import ui.layer.LayerContent
import ui.layer.LayerView

class ConsentCallback(
    val kind: Int,
    val target: Any
) : (Any?, Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?
    ) {
        // Arguments are cast without checks, so passing the wrong types for a kind throws
        // ClassCastException; every kind other than 0 takes the layer branch.
        when (kind) {
            0 -> {
                val language = p1 as String
                val onSuccess = p2 as (Any?) -> Unit
                val onFailure = p3 as (Any?) -> Unit
                val builder = target as FullLayerBuilder
                val successCallback = UiCallback(builder, 15, onSuccess)
                val failureCallback = DispatchCallback(builder, 9, onFailure)
                val facade = builder.sdk as ConsentFacade
                val languageSettings = facade.application.languageSettings
                val sameLanguage = language == languageSettings.language
                // Asking for the language that is already active succeeds at once, with no reload.
                if (sameLanguage) {
                    successCallback.invoke()
                    return
                }

                val settings = languageSettings.application.getTimerService().settingsState?.settings
                // The languages the loaded settings offer. Before a load, every language is
                // rejected.
                val availableLanguages = settings?.q ?: emptyList()
                // An unsupported language fails through failureCallback with the SdkError wrapped
                // in LogError, and changeLanguage is never reached.
                if (!availableLanguages.contains(language)) {
                    val error = SdkError(
                        "Cannot change the language to '$language' as it is not supported by your " +
                            "configuration. Please add it to your configuration at: Configuration " +
                            "Section > Setup Tab > Language Settings",
                        null
                    )
                    failureCallback.invoke(LogError(error))
                    return
                }

                // The local callbacks wrap the outer ones together with the facade; localOnFailure
                // is passed twice, inside LanguageChangeCallback and as the failure handler of
                // changeLanguage itself.
                val localOnFailure = CollectDoneCallback(facade, failureCallback, 0)
                val localOnSuccess = SettingsSuccessCallback(facade, successCallback, 0)

                languageSettings.changeLanguage(
                    facade.controllerId,
                    language,
                    LanguageChangeCallback(facade, language, localOnSuccess, localOnFailure, 3),
                    localOnFailure
                )
            }
            else -> {
                val content = p1 as LayerContent
                val header = p2 as HeaderProps
                val footer = p3 as FooterProps
                val layer = target as LayerView
                // The header is bound with the layer's theme, but the footer is bound from its
                // props alone.
                layer.headerView.bind(layer.theme, header)
                layer.footerView.bind(footer)
                layer.renderContent(content)
            }
        }
    }
}
