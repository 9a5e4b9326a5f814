/*
 * Builds and sends the consent-save request. saveForCause turns a consent cause into
 * SaveConsentsData, and saveConsents converts that data into a SaveConsentsDto, encodes it as JSON
 * and posts it through the API's HTTP client by way of the dispatcher. Both methods need the
 * settings state to be loaded first, or requireSettings throws before any request is built. On a
 * TCF string change, the stored TCF or US privacy string from device storage is attached; other
 * causes send the legacy service list with no consent string. Success goes to DispatchTask case 0
 * and failure to ServiceLambda case 1, and both carry the original data.
 */
package consent

import app.lifecycle.ResultCallbackLambda
import consentapi.ConsentsApi
import consentapi.GetConsentsApi
import consentapi.RequestCallback
import consentapi.SaveConsentsApi
import dispatch.Dispatcher
import http.RequestBody
import json.JsonParser
import legacy.ServiceHolder
import logging.Logger
import seltenia.ConsentCause
import service.ServiceLambda
import settings.SettingsService
import storage.DeviceStorage
import storage.DeviceStorageImpl
import useragent.UserAgentInfo

import com.usercentrics.sdk.services.deviceStorage.models.StorageTCF
import com.usercentrics.sdk.v2.consent.data.ConsentStatusDto
import com.usercentrics.sdk.v2.consent.data.ConsentStringObject
import com.usercentrics.sdk.v2.consent.data.ConsentStringObjectDto
import com.usercentrics.sdk.v2.consent.data.DataTransferObject
import com.usercentrics.sdk.v2.consent.data.DataTransferObjectSettings
import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import com.usercentrics.sdk.v2.consent.data.SaveConsentsDto
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

import java.util.UUID

import kotlinx.serialization.KSerializer

class ConsentsService(
    val dispatcher: Dispatcher,
    val logger: Logger,
    getConsentsApi: GetConsentsApi,
    saveConsentsApi: SaveConsentsApi,
    val deviceStorage: DeviceStorage,
    val settingsService: SettingsService,
    val settingsLegacyInstance: ServiceHolder,
) : ConsentRepository {

    /**
     * Typed as the ConsentsApi interface, but the constructor only accepts a SaveConsentsApi, so
     * the cast back in saveConsents holds.
     */
    val saveConsentsApi: ConsentsApi = saveConsentsApi

    // Saves that failed, sent again after the next save that succeeds.
    val pendingSaves = ArrayList<SaveConsentsData>()

    /**
     * Reads settings twice, once for each settings-derived DTO field; either read throws
     * IllegalStateException before anything is sent if the settings state is null.
     */
    override fun saveConsents(data: SaveConsentsData) {
        val requireSettings = requireSettings()
        val requireSettings2 = requireSettings()
        // Case 0 of DispatchTask dispatches a SaveConsentsJob for the same data once the request
        // succeeds.
        val successTask = DispatchTask(this, 0, data)
        val errorTask = ServiceLambda(this, 1, data)
        val api = saveConsentsApi as SaveConsentsApi
        // The region enum's ordinal picks the host: ordinal 0 selects the first host and ordinal 1
        // the second; any other ordinal throws, so adding a region needs a new branch here.
        val baseUrl = when (api.networkOptions.region.ordinal) {
            0 -> "https://consent-api.service.consent.usercentrics.eu"
            1 -> "https://consent-api.service.consent.eu1.usercentrics.eu"
            else -> throw NoWhenBranchMatchedException()
        }
        val url = baseUrl + "/consent/ua/3"
        val userAgent = api.userAgentProvider.value as UserAgentInfo
        val stringObject = data.b
        // With no string object, an empty consent string is sent rather than null.
        val consentString = stringObject?.a ?: ""
        val dataTransferObject = data.a
        // The e value of the transfer object is multiplied by 1000, so 90 becomes 90000, and that
        // product is the expiration passed to the string-object DTO.
        val expirationTimestamp = dataTransferObject.e * 1000
        // Each map entry becomes a four-element list made of the key followed by three fields of
        // its value, so an entry k to v yields [k, v.a, v.b, v.c].
        val consentStringObject = stringObject?.let { consentStringObject ->
            ConsentStringObjectDto(expirationTimestamp, consentStringObject.b.map {
                listOf(it.key, it.value.a, it.value.b, it.value.c)
            })
        }
        // The string object is encoded to its own JSON string and nested as a string inside the
        // outer payload; it is empty when there is no string object.
        val consentStringObjectDto = consentStringObject?.let {
            val serializer: KSerializer<ConsentStringObjectDto> = ConsentStringObjectDto.serializer()
            JsonParser.json.encodeToString(serializer, it)
        } ?: ""
        val transferSettings: DataTransferObjectSettings = dataTransferObject.c
        // Service statuses keep their input order, one ConsentStatusDto per entry.
        val services = dataTransferObject.d.map {
            ConsentStatusDto(it.a, it.d, it.c)
        }
        val additionalConsent = data.c ?: ""
        // Arguments are positional, so their order must match the SaveConsentsDto constructor
        // exactly; the first one is the name of the enum held in b.a.
        val saveConsentsDto = SaveConsentsDto(
            dataTransferObject.b.a.name,
            userAgent.sdkVersion,
            transferSettings.b,
            transferSettings.c,
            transferSettings.a,
            transferSettings.d,
            consentString,
            consentStringObjectDto,
            services,
            userAgent.platform,
            userAgent.appVersion,
            requireSettings2.z,
            requireSettings.y,
            additionalConsent
        )
        val serializer: KSerializer<SaveConsentsDto> = SaveConsentsDto.serializer()
        val encodeToString = JsonParser.json.encodeToString(serializer, saveConsentsDto)
        // A fresh random UUID is generated per call, so a repeated save carries a different
        // request id.
        val headers = mapOf(
            "Accept" to "application/json",
            "Access-Control-Allow-Origin" to "*",
            "X-Request-ID" to UUID.randomUUID().toString()
        )
        // The success task is wrapped in a RequestCallback, and both handlers are registered on
        // the object returned by dispatching the request body.
        val callback = RequestCallback(successTask, 0)
        api.httpClient.apply {
            dispatcher.dispatch(RequestBody(this, url, encodeToString, headers, null)).apply {
                onSuccess(ResultCallbackLambda(callback, 12))
                onFailure(ResultCallbackLambda(errorTask, 13))
            }
        }
    }

    fun requireSettings(): UsercentricsSettings {
        return settingsService.settingsState?.settings
            ?: throw IllegalStateException("Consents Service requires a valid Settings state")
    }

    /**
     * Builds the save data for a cause and hands it to saveConsents; only TCF_STRING_CHANGE
     * attaches consent strings and additional consent, and it sends an empty service list instead
     * of the legacy services.
     */
    override fun saveForCause(cause: ConsentCause) {
        val dto = if (cause == ConsentCause.TCF_STRING_CHANGE) {
            val transferObject = DataTransferObject.a(
                DataTransferObject.Companion,
                requireSettings(),
                settingsLegacyInstance.legacySettings.controllerId,
                emptyList(),
                cause,
                cause.type()
            )
            // Requires the DeviceStorageImpl implementation; any other DeviceStorage fails this
            // cast with ClassCastException.
            val storage = deviceStorage as DeviceStorageImpl
            val keyValueStorage = storage.iabStorage
            // A missing additional-consent key becomes an empty string, never null.
            val additionalConsent = keyValueStorage.getString("IABTCF_AddtlConsent", null) ?: ""
            val storedTcf: StorageTCF = storage.storedTcf
            val tcString = storedTcf.a
            var consentStringObject: ConsentStringObject? = null
            // A non-blank stored TCF string wins and is paired with the second stored field;
            // otherwise a non-blank US privacy string is used with an empty map; if both are blank
            // the string object stays null.
            if (!tcString.isBlank()) {
                consentStringObject = ConsentStringObject(tcString, storedTcf.b)
            } else {
                val uspString = keyValueStorage.getString("IABUSPrivacy_String", null) ?: ""
                if (!uspString.isBlank()) {
                    consentStringObject = ConsentStringObject(uspString, emptyMap())
                }
            }

            SaveConsentsData(transferObject, consentStringObject, additionalConsent)
        } else {
            val transferObject = DataTransferObject.a(
                DataTransferObject.Companion,
                requireSettings(),
                settingsLegacyInstance.legacySettings.controllerId,
                settingsLegacyInstance.legacySettings.services,
                cause,
                cause.type()
            )

            // Non-TCF causes send neither a string object nor additional consent, so saveConsents
            // fills both with empty strings.
            SaveConsentsData(transferObject, null, null)
        }

        saveConsents(dto)
    }
}
