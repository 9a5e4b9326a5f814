package consent.layer

import acm.AdditionalConsentMode
import ccpa.CcpaDataSource
import dispatch.Dispatcher
import legacy.ServiceHolder
import legal.LegalBasisHolder
import models.Variant
import service.ServiceData
import tcfservice.TcfApi

class ConsentSdkLoader(
    val settingsService: ServiceData,
    val settingsLegacy: ServiceHolder,
    val translationService: LegalBasisHolder,
    val tcfInstance: TcfApi,
    val ccpaInstance: CcpaDataSource,
    val additionalConsentModeService: AdditionalConsentMode,
    val variant: Variant,
    val dispatcher: Dispatcher,
) {

    /**
     * Settings are read once, before the task runs. The ConsentUiLambda continuation with selector
     * 0 hands the task's result back through the dispatcher, not on the completing thread.
     */
    fun loadUi(callback: (Any?) -> Unit) {
        val consentSettings = settingsLegacy.settings
        val t = InjectedBuilder(this, consentSettings, null)
        dispatcher.dispatch(t).onSuccess(ConsentUiLambda(this, callback, consentSettings, 0))
    }

    companion object
}
