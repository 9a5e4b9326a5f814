/*
 * Runs one of several deferred consent steps picked by kind. Each step casts the four untyped
 * slots to the types it expects, so callers must place arguments in the positions that kind reads.
 * The default branch drives TCF start-up: it restores stored TCF state, builds the TC model and
 * fetches the vendor list, and it hands a kind-1 task to the setup callback. Kind 1 reconciles the
 * stored settings id and then calls the success callback. Kind 3 refreshes settings and services
 * before loading the TCF language, kind 2 fetches a settings JSON file, and kind 0 delivers layer
 * data.
 */
package consent.layer

import callbacks.CallbackAdapter
import collection.ListUtils
import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import consent.DispatchTask
import errorhandling.ErrorCallback
import errors.ErrorDetails
import consent.adapter.ConsentFacade
import facade.ReadyCallback
import iab.TcString
import iab.TcfConfig
import iab.VendorList
import iab.VendorVector
import jsonsupport.decodeOrNull
import jsonsupport.defaultJson
import consent.layer.ConsentLambda
import language.LanguageCodes
import layerdata.LayerData
import loading.VendorListCallback
import consent.flow.SettingsOrchestrator
import repository.SettingsRepository
import seltenia.ConsentSettings
import seltenia.LayerResult
import storage.DeviceStorageImpl
import tcf.ControllerFactory
import tcf.InitSuccessCallback
import tcf.TcfSetupCallback
import tcfsettings.TcfScope
import vendorlist.FetchVendorListBlock
import vendorlist.VendorListResultHandler
import java.util.Locale

/**
 * Holds several callback bodies in one class; [kind] selects which body [invoke] runs.
 */
internal class TcfSettingsTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    private val kind: Int,
) : ConsentLambda(0), () -> Any? {

    /**
     * The casts to function types cannot be checked at runtime, so a wrong argument fails only
     * when the function is invoked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Every kind other than 0 to 3 falls into the else branch, which is the TCF initialisation
        // step.
        when (kind) {
            0 -> {
                val controllerId = (second as ConsentSettings).controllerId
                val options = (third as ConsentSdkLoader).variant
                // Kind 0 combines the settings' controller id, the loader's variant and the layer
                // result, then passes them to the function in first.
                val data = LayerData(controllerId, options, fourth as LayerResult)
                (first as (LayerData) -> Unit).invoke(data)
                return Unit
            }
            1 -> {
                val procStore = first as ControllerFactory
                val storage = procStore.storage as DeviceStorageImpl
                val engine = storage.store
                val key = "actual_tcf"
                // A null read is treated as blank, the same as a missing key.
                val tcfData = engine.getString(key, "") ?: ""
                // A blank stored value skips all reconciliation. Only a change away from a
                // non-blank recorded id rewrites it and restores the TC string.
                if (tcfData.isNotBlank()) {
                    val newData = second as String
                    // For example, with stored "a" and new id "b", the code writes "b", clears the
                    // stored TCF data and restores the TC string held in third.
                    if (tcfData != newData) {
                        engine.putString(key, newData)
                        storage.clearTcfData()
                        val entity = third as StorageTCF
                        procStore.restoreTcString(entity.tcString)
                        val token = entity.acString
                        if (token != null && token.isNotBlank()) {
                            val procStr2 = procStore.additionalConsent
                            if (token.isNotBlank()) {
                                procStr2.acString = token
                                val tcfData2 = procStr2.storage as DeviceStorageImpl
                                // The additional-consent string is kept both on the
                                // additionalConsent object and under the IAB storage key.
                                tcfData2.iabStorage.putString("IABTCF_AddtlConsent", token)
                                // The selection is reapplied only when providers is non-null and
                                // non-empty.
                                if (procStr2.providers?.isNotEmpty() == true) {
                                    procStr2.applySelection(procStr2.currentSelection())
                                }
                            }
                        }
                    }
                }
                // The continuation in fourth runs on every path through kind 1, and its result is
                // returned.
                return (fourth as () -> Unit).invoke()
            }
            2 -> {
                val repository = first as SettingsRepository
                val api = repository.api
                val headers = repository.headers()
                val settingsId = second as String
                val jsonFileVersion = third as String
                val jsonFileLanguage = fourth as String
                // With id "abc", version "1.2" and language "en", the URL is baseUrl +
                // "/settings/abc/1.2/en.json".
                val url = api.apiConfig.baseUrl + "/settings/" + settingsId + "/" + jsonFileVersion + "/" + jsonFileLanguage + ".json"
                // Unlike the other branches, this returns the client's response instead of Unit.
                return api.client.get(url, headers)
            }
            3 -> {
                val facade = second as ConsentFacade
                val orch = facade.application
                val response = orch.getDataFacade().computeServiceDelta()
                val sRepo = orch.settingsHolder
                val current = sRepo.value
                val allIds = sRepo.value.settings.services
                val obsoleteIds = response.services
                // The merged service list replaces services only in the in-memory settings.
                // Storage receives the unmerged base settings together with the delta's services.
                val updatedIds = ListUtils.merge(allIds, obsoleteIds)
                val base = response.settings
                val built = base.copy(services = updatedIds)
                current.settings = built
                val storage = orch.deviceStorage.value as DeviceStorageImpl
                storage.saveSettings(base, obsoleteIds)
                if (facade.isTcfEnabled()) {
                    val deviceStore = facade.tcfApi()
                    // In the TCF branch fourth is wrapped as a ReadyCallback, but otherwise it is
                    // invoked as a function, so the object passed must fit whichever path runs.
                    val adapter = CallbackAdapter(fourth as ReadyCallback, 4)
                    val tcfController = deviceStore as ControllerFactory
                    val locale = third as String
                    val cb = first as (ErrorDetails) -> Unit
                    val normalized = locale.uppercase(Locale.ROOT)
                    // Unknown language codes are mapped to a supported one, falling back to English
                    val langCode = if (normalized !in LanguageCodes.codes)
                        LanguageCodes.lookup(locale)?.language ?: "en"
                    else locale
                    // The completion goes through a kind-3 DispatchTask that wraps the adapter,
                    // and errors go to cb.
                    tcfController.loadLanguage(langCode, DispatchTask(tcfController, 3, adapter), cb)
                } else {
                    (fourth as () -> Unit).invoke()
                }
                return Unit
            }
            else -> {
                val controller = second as SettingsOrchestrator
                val orch = controller.components
                val settingsRepo = orch.settingsHolder
                val currentSettings = settingsRepo.value
                val locale = third as String
                val callback = fourth as ReadyCallback
                val errorHandler = first as (ErrorDetails) -> Unit
                if (currentSettings.settings.isTcfEnabled) {
                    val tcfMgr = orch.tcf.value
                    val id = controller.settingsId
                    val successCallback = InitSuccessCallback(currentSettings, controller, locale, callback, errorHandler)
                    val tcfController = tcfMgr as ControllerFactory
                    val settings = tcfController.tcf2Settings()
                    if (settings == null) {
                        // If there are no TCF settings, the code reports the error and stops, with
                        // no vendor list fetch and no restore.
                        errorHandler.invoke(ErrorDetails("TCF Options are empty", IllegalStateException()))
                    } else {
                        val tcfStorage = tcfController.storage as DeviceStorageImpl
                        // With id "xyz", the key read is "tcf-xyz". A missing value becomes blank
                        // and skips decoding.
                        val storedJson = tcfStorage.store.getString("tcf-" + id, null) ?: ""
                        if (storedJson.isNotBlank()) {
                            val decoded = defaultJson.decodeOrNull(StorageTCF.serializer(), storedJson, tcfStorage.logger)
                            // If decoding fails, the storageTcf already held by storage stays
                            // unchanged.
                            if (decoded != null) {
                                tcfStorage.storageTcf = decoded
                            }
                        }
                        val storageTcf = tcfStorage.storageTcf
                        // The settings id goes into the second slot, so kind 1 compares
                        // "actual_tcf" against this id.
                        val restoreTask = TcfSettingsTask(tcfController, id, storageTcf, successCallback, 1)
                        val setupCallback = TcfSetupCallback(tcfController, errorHandler, settings, storageTcf, restoreTask)
                        val vendorList = VendorList(tcfController.vendorListSource)
                        // A fresh model is assigned before decoding, which guarantees the non-null
                        // assertion on the next use.
                        tcfController.tcModel = TcfConfig(vendorList)
                        val tcString = storageTcf.tcString
                        if (tcString.isNotBlank()) {
                            try {
                                tcfController.tcModel = TcString.decode(tcString, tcfController.tcModel!!)
                            } catch (e: Throwable) {
                                tcfController.logger.error("PrivacyKit: Unable to init TCF", e)
                            }
                        }
                        val model = tcfController.tcModel
                        if (model != null) {
                            // These settings values overwrite whatever the decoded TC string set
                            // for vendors, stacks, scope, country and purpose-one treatment.
                            model.setVendorIds(VendorVector(settings.vendorIds))
                            model.setStackIds(VendorVector(settings.stackIds))
                            // The model is marked service-specific only when the scope is SERVICE.
                            model.isServiceSpecific = settings.scope == TcfScope.SERVICE
                            model.setPublisherCountryCode(settings.publisherCountryCode)
                            model.purposeOneTreatment = settings.purposeOneTreatment
                        }
                        val onLoaded = VendorListCallback(vendorList, 11, setupCallback)
                        val loader = vendorList.loader
                        val fetch = FetchVendorListBlock(loader, null)
                        // Failure goes to the error handler. Success passes through
                        // VendorListResultHandler to onLoaded and then to the setup callback.
                        val result = loader.dispatcher.dispatch(fetch)
                        result.onFailure(ErrorCallback(errorHandler, 6))
                        result.onSuccess(VendorListResultHandler(onLoaded, loader, 1))
                    }
                } else {
                    val noTcf = orch.deviceStorage.value as DeviceStorageImpl
                    // Blanking "actual_tcf" means a later kind-1 run finds it blank and skips
                    // reconciliation.
                    noTcf.store.putString("actual_tcf", "")
                    noTcf.clearTcfData()
                    val gppCfg = currentSettings.settings.ccpa
                    // CCPA data is re-set only when the ccpa config exists and its h flag is true.
                    if (gppCfg != null && gppCfg.h) {
                        val gppMgr = orch.ccpa.value
                        val ccpaData = gppMgr.currentData()
                        gppMgr.setCcpaData(ccpaData)
                    }
                    // Language initialisation runs directly only on this non-TCF path. On the TCF
                    // path, the locale travels inside successCallback.
                    controller.initializeLanguage(locale, callback, errorHandler)
                }
                return Unit
            }
        }
    }

    /**
     * The arguments are reordered so the error handler lands in first, as kinds 3 and else expect.
     */
    constructor(
        second: Any?,
        third: String?,
        fourth: Any?,
        first: ((ErrorDetails) -> Unit)?,
        kind: Int,
    ) : this(first, second, third, fourth, kind)
}
