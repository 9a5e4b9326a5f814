/*
 * Builds the consent layer UI asynchronously: loadUi reads the legacy settings, dispatches an
 * InjectedBuilder, and on success hands the result and the caller's callback to a ConsentUiLambda
 * in selector 0.
 */
package consent.layer

import acm.AdditionalConsentMode
import ccpa.CcpaDataSource
import config.Variant
import core.TaskDispatcher
import legacy.ServiceHolder
import settingsservice.ServiceData
import tcfapi.TcfApi
import translations.LegalBasisHolder

class ConsentSdkLoader(
    val settingsService: ServiceData,
    val settingsLegacy: ServiceHolder,
    val translationService: LegalBasisHolder,
    val tcfInstance: TcfApi,
    val ccpaInstance: CcpaDataSource,
    val additionalConsentModeService: AdditionalConsentMode,
    val variant: Variant,
    val dispatcher: TaskDispatcher,
) {

    fun loadUi(callback: (Any?) -> Unit) {
        val consentSettings = settingsLegacy.settings
        val t = InjectedBuilder(this, consentSettings, null)
        // Selector 0 receives the dispatch result and posts it with the callback and the same
        // settings snapshot read above.
        dispatcher.dispatch(t).onSuccess(ConsentUiLambda(this, callback, consentSettings, 0))
    }

    companion object
}
