package initialvalues

import acm.AdditionalConsentModeService
import ccpa.CcpaStrategy
import consent.flow.ConsentFlow
import facade.DataFacade
import legacy.ServiceHolder
import location.LocationService
import models.Variant
import seltenia.ConsentSettings
import seltenia.FirstLayerRecord
import seltenia.ServiceConsent
import tcfservice.TcfFacade
import variants.SdkVariant

/**
 * What the setup needs to choose the variant and record the first consents. The variant chosen
 * is the one the consent flow runs under.
 */
internal class DefaultInitialValuesStrategy(
    @JvmField val settingsService: ServiceHolder,
    @JvmField val locationService: LocationService,
    @JvmField val consentsService: DataFacade,
    @JvmField val tcfService: TcfFacade,
    @JvmField val additionalConsentModeService: AdditionalConsentModeService,
    @JvmField val ccpaHolder: CcpaStrategy,
    @JvmField val consentFlow: ConsentFlow,
) : InitialValuesStrategy {
    var variant: SdkVariant? = null
        set(value) {
            field = value
            consentFlow.variant = when (value) {
                SdkVariant.DEFAULT -> Variant.GDPR
                SdkVariant.CCPA -> Variant.US_CCPA
                SdkVariant.TCF -> Variant.TCF
                null -> null
            }
        }

    /**
     * On a first initialisation everything is accepted implicitly under CCPA, and under GDPR and
     * TCF when the settings show the banner only to EU users and the user is not in the EU.
     */
    fun shouldAcceptAll(variant: SdkVariant, settings: ConsentSettings, isEu: Boolean): Boolean = when (variant) {
        SdkVariant.CCPA -> true
        SdkVariant.DEFAULT, SdkVariant.TCF -> (settings.gdpr as FirstLayerRecord?)?.dataProcessingInOtherCountriesFirstLayer == true && !isEu
    }

    fun acceptAll(controllerId: String, services: List<ServiceConsent>) {
        consentFlow.acceptAllImplicitly(controllerId, services)
    }

    companion object {
        @JvmField val DEFAULT_CCPA_REGION = ConsentFlow.usRegionMode
    }
}
