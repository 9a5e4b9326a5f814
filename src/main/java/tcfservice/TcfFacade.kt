/*
 * Keeps one TcfConfig model in tcModel and turns the user's decisions into a stored TC string.
 * decideAll and saveChoices rewrite the model's consent and legitimate-interest vectors.
 * updateTcString then encodes the model, writes it with per-vendor data into device storage and
 * the IAB store, and notifies the consents service. tcfData reads the same model against its
 * vendor list to build what the layers show, and loadLanguage fetches the list again in another
 * language. Every method here that writes to storage casts it to DeviceStorageImpl, and each
 * mutating method does nothing while tcModel is null.
 */
package tcfservice

import acm.AdditionalConsentModeService
import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFStack
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import app.consent.ConsentLambda
import consent.ConsentRepository
import gvl.GlobalVendorList
import iab.TcString
import iab.TcfConfig
import iab.VendorVector
import logging.Logger
import mapping.toStorageVendor
import seltenia.ActionType as ConsentCause
import service.ServiceData
import storage.DeviceStorage
import storage.DeviceStorageImpl
import vendorlist.FetchVendorListBlock
import vendorlist.VendorListResultHandler
import vendorlist.VendorListSource
import errorhandling.ErrorCallback
import errors.ErrorDetails

/**
 * The TCF service: the TC model kept against the global vendor list, the TC string and the legal
 * bases stored for each vendor.
 */
class TcfFacade(
    @JvmField val logger: Logger,
    @JvmField val settingsService: ServiceData,
    @JvmField val storage: DeviceStorage,
    @JvmField val consentsService: ConsentRepository,
    @JvmField val additionalConsentMode: AdditionalConsentModeService,
    @JvmField val vendorListSource: VendorListSource,
) : TcfApi {

    /**
     * Null until assigned. While null, decideAll, saveChoices and updateTcString change and store
     * nothing, and tcfData yields empty lists.
     */
    @JvmField var tcModel: TcfConfig? = null

    // Choices made on a layer's consent and legitimate-interest switches, by switch id
    // ("vendor-10/consent"): pending while a save applies them, then saved; cleared when the
    // language changes.
    @JvmField val savedChoices = HashMap<String, Boolean>()
    /**
     * Non-empty only during saveChoices: it is filled from the layer's choices, read while the
     * vectors are rebuilt, copied into savedChoices, then cleared.
     */
    @JvmField val pendingChoices = HashMap<String, Boolean>()
    @JvmField var currentState: TCFData? = null

    /**
     * Null when the settings state or its settings are missing. getTcf2Settings, tcf2Settings and
     * isDecisionOnSecondLayer all read through here.
     */
    override fun getSettings(): TCF2Settings? = settingsService.settingsState?.settings?.t

    fun tcf2Settings(): TCF2Settings? = getSettings()

    /**
     * The same object as storage, typed only as the interface. The methods below cast storage to
     * DeviceStorageImpl, so any other implementation throws ClassCastException there.
     */
    val deviceStorage: DeviceStorage
        get() = storage

    val additionalConsent: AdditionalConsentModeService
        get() = additionalConsentMode

    /** With the non-IAB categories hidden, services follow the TCF choice: denied when no purpose is consented. */
    override fun shouldDenyByDefault(): Boolean = tcModel?.purposeConsents?.ids.isNullOrEmpty()

    /** The legal bases stored for each vendor when the TC string was last saved. */
    val vendors: Map<Int, StorageVendor>
        get() = (storage as DeviceStorageImpl).storageTcf.b

    /** The vendors of the current vendor list that the settings select. */
    fun getGvlVendorDiff(): List<TCFVendor> = tcfData().f

    /** Without a deny button on the first layer, the decision is taken on the second. */
    fun isDecisionOnSecondLayer(): Boolean = getSettings()?.L == true

    /**
     * Accept and deny both go through decideAll: accept fills every vector, deny empties them, and
     * both then encode and store through updateTcString.
     */
    fun handleOptimisticAcceptAll(fromLayer: String) = decideAll(true, fromLayer)

    fun denyAll(fromLayer: String) = decideAll(false, fromLayer)

    /** Every purpose, special feature and selected vendor consented and under legitimate interest, or none. */
    private fun decideAll(consent: Boolean, fromLayer: String) {
        // Without a model nothing is changed or stored, and updateTcString is not reached.
        val model = tcModel ?: return
        val gvl = model.vendorList
        // For example, purposes 1, 2 and 3 give the vector {1, 2, 3} on accept and an empty vector
        // on deny; the same set is used for both consent and legitimate interest.
        fun ids(all: Collection<Int>) = VendorVector(if (consent) all else emptyList())
        model.purposeConsents = ids((gvl.purposes ?: emptyMap()).values.map { it.id })
        model.purposeLegitimateInterests = ids((gvl.purposes ?: emptyMap()).values.map { it.id })
        model.specialFeatureOptins = ids((gvl.specialFeatures ?: emptyMap()).values.map { it.id })
        // Vendors come from the model's vendorIds rather than the whole vendor list, so an
        // unselected vendor never gains consent here.
        model.vendorConsents = ids(model.vendorIds.ids)
        model.vendorLegitimateInterests = ids(model.vendorIds.ids)
        updateTcString(fromLayer)
    }

    /** A saved layer: its switches decide; purposes and vendors it shows no switch for keep their state. */
    fun saveChoices(fromLayer: String, choices: Map<String, Boolean>) {
        // A missing model returns before the choices are recorded, so they end up neither pending
        // nor saved.
        val model = tcModel ?: return
        // Merged before the vectors are rebuilt, because chosen reads them from pendingChoices.
        pendingChoices.putAll(choices)
        // For each id, a switch key such as "purpose-2/consent" decides when present; otherwise
        // the id keeps its current membership. For example, purposes 1 and 2 with current consents
        // {1} and the choice purpose-2/consent true give {1, 2}.
        fun chosen(card: String, switch: String, ids: Collection<Int>, current: VendorVector) =
            VendorVector(ids.filter { pendingChoices["$card-$it/$switch"] ?: current.ids.contains(it) })
        // Purpose ids come from the vendor list; special feature opt-ins are not changed by this
        // method.
        val purposes = (model.vendorList.purposes ?: emptyMap()).values.map { it.id }
        model.purposeConsents = chosen("purpose", "consent", purposes, model.purposeConsents)
        model.purposeLegitimateInterests = chosen("purpose", "legitimateInterest", purposes, model.purposeLegitimateInterests)
        model.vendorConsents = chosen("vendor", "consent", model.vendorIds.ids, model.vendorConsents)
        model.vendorLegitimateInterests = chosen("vendor", "legitimateInterest", model.vendorIds.ids, model.vendorLegitimateInterests)
        // Recorded only after all four vectors are rebuilt. savedChoices accumulates across saves,
        // while pendingChoices starts empty for the next save.
        savedChoices.putAll(pendingChoices)
        pendingChoices.clear()
        updateTcString(fromLayer)
    }

    /** Encodes the TC model, stores it with the vendors' legal bases, and sends it with the consents. */
    fun updateTcString(fromLayer: String) {
        // The steps run in a fixed order: set the policy version, encode, derive the vendors'
        // stored form, write the TCF record, mirror the string to the IAB store and stamp the
        // resurface time. Notifying the consents service comes last, after all storage writes.
        val model = tcModel ?: return
        // An E of "2.2" sets 4; any other value, or missing settings, sets 2.
        model.policyVersion.value = if (getSettings()?.E == "2.2") 4 else 2
        val tcString = TcString.encode(model)
        // Builds the full layer data only to take each vendor's stored form, keyed by d. With
        // duplicate keys the last vendor wins, as associate keeps the last entry.
        val storedVendors = tcfData().f.associate { it.d to it.toStorageVendor() }
        val deviceStorage = storage as DeviceStorageImpl
        // Replaces the whole record under "tcf", including the additional consent string read from
        // additionalConsentMode at this moment.
        deviceStorage.storageTcf = StorageTCF(tcString, storedVendors, additionalConsentMode.acString)
        deviceStorage.iabStorage.putString("IABTCF_TCString", tcString)
        deviceStorage.setResurfaceTimestampMillis(System.currentTimeMillis())
        consentsService.saveForCause(ConsentCause.TCF_STRING_CHANGE)
    }

    /** Puts back a TC string kept from before the storage was cleared. */
    fun restoreTcString(tcString: String) {
        // A blank string leaves both storage and the model untouched.
        if (tcString.isBlank()) return
        val deviceStorage = storage as DeviceStorageImpl
        // Keeps the stored vendors and the other fields, replacing only a.
        deviceStorage.storageTcf = deviceStorage.storageTcf.copy(a = tcString)
        deviceStorage.iabStorage.putString("IABTCF_TCString", tcString)
        // The string is decoded into the model only when a model exists, and runCatching swallows
        // a decode failure. Storage therefore keeps the restored string even when the model could
        // not take it.
        tcModel?.let { model -> runCatching { TcString.decode(tcString, model) } }
    }

    /** Fetches the vendor list in [language] and puts its texts in place of the current ones. */
    fun loadLanguage(language: String, onSuccess: () -> Any?, onError: (ErrorDetails) -> Unit) {
        // The language is stored on the source before a fetch block, given the same source, is
        // dispatched.
        vendorListSource.language = language
        val result = vendorListSource.dispatcher.dispatch(FetchVendorListBlock(vendorListSource, null))
        // On failure, onError is reached through ConsentLambda, which is also given language.
        result.onFailure(ErrorCallback({ ConsentLambda(onError, 10, language)(it) }, 6))
        // With no model, a fresh GlobalVendorList over the same source receives the result, so
        // loading works before any model exists.
        val gvl = tcModel?.vendorList ?: GlobalVendorList(vendorListSource)
        // The innermost wrapper ignores the value it receives and simply calls onSuccess.
        result.onSuccess(VendorListResultHandler(ConsentLambda(gvl, 11, { _: Any? -> onSuccess() }), vendorListSource, 1))
    }

    /** What the layers show: the vendor list's entries with the user's current choices. */
    fun tcfData(): TCFData {
        // When tcModel is null, gvl is null and every map below falls back to empty. The lambdas
        // holding model!! then never run, so the result is empty lists rather than an exception.
        val model = tcModel
        val gvl = model?.vendorList
        // A vendor appears only if the list contains it and the model selected its id; selected
        // ids missing from the list are dropped.
        val selected = (gvl?.vendors ?: emptyMap()).values.filter { model!!.vendorIds.ids.contains(it.id) }
        // ConsentConfig.buildPurposeItems gives an entry flagged recommended a consent switch and one
        // flagged hidden a legitimate-interest switch: every purpose and vendor asks for consent, and
        // those that a selected vendor bases on legitimate interest for that too.
        val purposes = (gvl?.purposes ?: emptyMap()).values.map {
            // For example, if a selected vendor bases purpose 2 on legitimate interest, purpose 2
            // gets a legitimate-interest switch and purpose 1 does not. The checked states come
            // from the two purpose vectors.
            TCFPurpose(it.description, it.illustrations, it.id, it.name, model!!.purposeConsents.ids.contains(it.id), true, true,
                selected.any { vendor -> it.id in vendor.legIntPurposes }, null, model.purposeLegitimateInterests.ids.contains(it.id))
        }
        // Special purposes and features carry no user state, only texts and ids.
        val specialPurposes = (gvl?.specialPurposes ?: emptyMap()).values.map {
            TCFSpecialPurpose(it.description, it.illustrations, it.id, it.name)
        }
        val features = (gvl?.features ?: emptyMap()).values.map { TCFFeature(it.description, it.illustrations, it.id, it.name) }
        val specialFeatures = (gvl?.specialFeatures ?: emptyMap()).values.map {
            // Checked when the id is in specialFeatureOptins; within this class only decideAll
            // sets that vector.
            TCFSpecialFeature(it.description, it.illustrations, it.id, it.name, model!!.specialFeatureOptins.ids.contains(it.id), false)
        }
        // Only stacks whose ids the model lists are shown.
        val stacks = (gvl?.stacks ?: emptyMap()).values
            .filter { model!!.stackIds.ids.contains(it.id) }
            .map { TCFStack(it.description, it.id, it.name, it.purposes, it.specialFeatures) }
        // Looks up each id as a string key, skipping ids missing from the map or a null map. For
        // example, ids 1 and 99 against a map holding only "1" give one IdAndName, for 1.
        fun names(ids: List<Int>, entries: Map<String, Any>?, name: (Any) -> String) =
            ids.mapNotNull { id -> entries?.get(id.toString())?.let { IdAndName(id, name(it)) } }
        // Each looked-up entry is cast to the core gvl type for its list, so a map holding another
        // type throws ClassCastException. Both legitimate-interest flags are set whenever the
        // vendor lists any legIntPurposes.
        val vendors = selected.map { vendor ->
            TCFVendor(
                model!!.vendorConsents.ids.contains(vendor.id),
                model.vendorLegitimateInterests.ids.contains(vendor.id),
                names(vendor.dataDeclaration, gvl?.dataCategories) { (it as com.usercentrics.tcf.core.model.gvl.DataCategory).name },
                names(vendor.features, gvl?.features) { (it as com.usercentrics.tcf.core.model.gvl.Feature).name },
                names(vendor.purposes, gvl?.purposes) { (it as com.usercentrics.tcf.core.model.gvl.Purpose).name },
                names(vendor.legIntPurposes, gvl?.purposes) { (it as com.usercentrics.tcf.core.model.gvl.Purpose).name },
                emptyList(),
                names(vendor.specialFeatures, gvl?.specialFeatures) { (it as com.usercentrics.tcf.core.model.gvl.Feature).name },
                names(vendor.specialPurposes, gvl?.specialPurposes) { (it as com.usercentrics.tcf.core.model.gvl.Purpose).name },
                vendor.id,
                vendor.name,
                true,
                vendor.legIntPurposes.isNotEmpty(),
                vendor.cookieMaxAgeSeconds,
                vendor.usesNonCookieAccess,
                vendor.deviceStorageDisclosureUrl,
                vendor.usesCookies,
                vendor.cookieRefresh,
                vendor.legIntPurposes.isNotEmpty(),
                null,
            )
        }
        // The TC string is taken from the stored TCF record, decoded from storage on this call,
        // not from tcModel. The last value is the number of selected vendors.
        return TCFData(features, purposes, specialFeatures, specialPurposes, stacks, vendors, (storage as DeviceStorageImpl).storageTcf.a, vendors.size)
    }
}
