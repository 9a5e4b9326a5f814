/*
 * Bundles three one-argument callbacks into one lambda class and picks the behaviour by kind. It
 * reads receiver, argument and state through casts that depend on that kind, so callers must pair
 * each kind with matching field types. Kind 0 handles a language selection and then fetches
 * settings with a follow-up task. Kind 1 applies settings for a controller id. Any other kind
 * binds HTML text and a style to a consent section view.
 */
package consent.flow

import jvminternal.Lambda
import runnables.DispatchRunnable

import ui.ConsentSectionView
import ui.SectionStyle

import kotlin.Unit

import core.SaveDecisionCallback

import language.LanguageSelection
import consent.layer.TcfSettingsTask
import location.LocationService
import text.HtmlText

class ConsentCallback(
    val receiver: Any?,
    val argument: Any?,
    val state: Any?,
    val callback: Function1<Any?, Unit>,
    val kind: Int
) : Lambda(1), Function1<Any?, Any?> {

    override fun invoke(p1: Any?) : Any? {
        when (kind) {
            0 -> {
                val languageSelection = p1 as LanguageSelection
                val strategy = receiver as SdkController
                val components = strategy.components

                val locationService: LocationService = components.locationService
                // The selection's location is used only when the service has not resolved one yet,
                // so an earlier location wins.
                if (!locationService.isResolved()) {
                    locationService.setLocation(languageSelection.location)
                }

                val language = languageSelection.language as String
                strategy.language = language
                components.getLogger().debug("Language: $language", null)

                val saveDecisionCallback = state as SaveDecisionCallback
                val controllerId = argument as String
                val baseSuccessCallback = callback
                // The follow-up task gets the same controller id, decision callback and success
                // callback, so the next step continues with the same context.
                strategy.fetchSettings(controllerId, null, TcfSettingsTask(
                    strategy, controllerId, saveDecisionCallback, baseSuccessCallback, 4,
                ), baseSuccessCallback)

                return Unit
            }

            1 -> {
                val controllerId = argument as String
                val saveDecisionCallback = state as SaveDecisionCallback
                val baseSuccessCallback = callback

                val strategy = receiver as SdkController
                // The receiver does the work here, with the controller id, decision callback and
                // success callback passed through unchanged.
                strategy.applySettings(controllerId, saveDecisionCallback, baseSuccessCallback)

                return Unit
            }

            else -> {
                val disabledByCCPA = p1 as Boolean
                val style = state as SectionStyle
                val baseSuccessCallback = callback

                val controller = receiver as ConsentSectionView
                val textWithTranslatedLinks = argument as HtmlText
                controller.bind(textWithTranslatedLinks, style, baseSuccessCallback)

                // When the flag is true, a runnable is posted to the view's queue after binding,
                // so it runs after the bound content is in place.
                if (disabledByCCPA) {
                    controller.post(DispatchRunnable(16, controller))
                }

                return Unit
            }
        }
    }
}
