/*
 * Holds TCF data, localization, customization, categories, services, labels, a controller id and
 * ad tech providers alongside a ConsentMapper built from the same settings, and turns a
 * TcfSwitchItem into its purpose switches. Construction reads settings.t to fix two flags.
 * buildPurposeItems reads settings.t again on each call, so t must stay non-null after
 * construction too.
 */
package app.consent

import app.tasks.Customization
import com.usercentrics.sdk.AdTechProvider
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import seltenia.ServiceConsent
import seltenia.SwitchSettings
import seltenia.TcfSwitchItem

class ConsentConfig(
    settings: UsercentricsSettings,
    val tcfData: TCFData,
    val legalBasisLocalization: LegalBasisLocalization,
    val customization: Customization,
    val categories: List<*>,
    val services: List<ServiceConsent>,
    val labels: Triple<*, *, *>,
    val controllerId: String,
    val adTechProviders: List<AdTechProvider>
) : ConsentMapper(settings){
    /**
     * Same object passed to ConsentMapper, kept so later calls can read t.
     */
    val settings2: UsercentricsSettings
    val isLegitimateInterestEnabled: Boolean
    val isPurposeDataShared: Boolean

    init {
        settings2 = settings
        // The !! throws NullPointerException when t is null, so construction fails instead of
        // leaving the flags unset.
        val tcf2Settings = settings.t!!
        this.isLegitimateInterestEnabled = !tcf2Settings.z
        this.isPurposeDataShared = tcf2Settings.A
    }

    /**
     * Gives zero, one or two switches, with consent always before legitimateInterest. For example,
     * an item with isRecommended true and isHidden false yields one consent switch labelled t.o
     * that holds hasConsent.
     */
    fun buildPurposeItems(item: TcfSwitchItem): ArrayList<SwitchSettings> {
        val list = ArrayList<SwitchSettings>()
        val settings = this.settings2
        if (item.isRecommended) {
            val tcf2Settings = settings.t!!
            val consentLabel = tcf2Settings.o
            val hasConsent = item.hasConsent
            list.add(SwitchSettings("consent", consentLabel, false, hasConsent))
        }

        if (item.isHidden) {
            val tcf2Settings = settings.t!!
            val legitimateInterestLabel = tcf2Settings.p
            val isFlexible = item.isFlexible
            list.add(SwitchSettings("legitimateInterest", legitimateInterestLabel, false, isFlexible))
        }

        return list
    }
}
