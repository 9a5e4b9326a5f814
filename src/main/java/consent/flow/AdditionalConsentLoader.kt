/*
 * Runs as a two-argument suspend lambda that loads the additional-consent-mode providers. Calling
 * invoke builds a fresh instance bound to the given continuation and runs its body at once, with
 * no suspension points. The body reads the selected provider ids from the settings service and
 * logs an error and stops when there are none. Otherwise it reads the stored additional-consent
 * string, fetches and decodes the provider map, and writes the selected providers back onto the
 * additional-consent-mode service.
 */
package consent.flow

import coroutineimpl.SuspendLambda

import com.usercentrics.sdk.AdTechProvider
import com.usercentrics.sdk.acm.data.AdditionalConsentModeListResponse

import kotlin.Unit
import kotlin.jvm.functions.Function2

import kotlinx.serialization.KSerializer

import coroutines.Continuation
import support.Results
import settingsservice.SettingsService
import acm.AdditionalConsentModeService
import storage.DeviceStorage
import storage.DeviceStorageImpl
import requests.ApiCall
import json.JsonParser

class AdditionalConsentLoader(
    val controller: SdkController,
    completion : Continuation
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?) : Any? {
        // Each call gets its own instance through create, which reuses this controller but takes
        // the caller's continuation.
        val continuation = create(p1, p2 as Continuation) as AdditionalConsentLoader
        return continuation.invokeSuspend(Unit)
    }

    override fun create(p1: Any?, p2: Continuation) : AdditionalConsentLoader {
        return AdditionalConsentLoader(controller, p2)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Rethrows when the resume value holds a failure, before any work starts.
        Results.throwOnFailure(result)

        // A missing settings state, settings object or list all become an empty list, which takes
        // the error branch below.
        val activeList = (controller.components.settingsService.value as SettingsService)
            .settingsState?.settings?.t?.g0 ?: emptyList()
        with(controller.components.additionalConsentModeService.value as AdditionalConsentModeService) {
            if (activeList.isEmpty()) {
                logger.error(
                    "Error: cannot load Google Additional Consent Mode " +
                            "without selecting any vendor on Admin Interface",
                    null
                )
                return@with
            }

            logger.debug("Loading Google Additional Consent Mode Providers $activeList", null)
            val storedString = (storage as DeviceStorageImpl).iabStorage.getString("IABTCF_AddtlConsent", null)
            // A missing stored value becomes an empty string, so this service field is never null
            // after this step.
            additionalConsentModeString = storedString ?: ""

            val consentedIds = consentedIds()
            // The request runs inside this body, and its response body is decoded with the
            // list-response serializer.
            val response = ApiCall(20, api).invoke()
            val parser = JsonParser()
            val serializer: KSerializer<*> = AdditionalConsentModeListResponse.serializer()
            val providersById = (parser.decode(serializer, response.body) as AdditionalConsentModeListResponse).a

            // Keep only the providers that were selected, marking the consented ones
            val providers = ArrayList<AdTechProvider>()
            for (entry in providersById.entries) {
                // Keys that are not integers are dropped. For example, key "12" with 12 in both
                // the selected list and the consented ids gives a provider marked consented, while
                // key "abc" is skipped. Each value is read as a list whose items 0 and 1 are
                // strings.
                val id = (entry.key as String).toIntOrNull()
                val provider = if (id != null && activeList.contains(id)) {
                    AdTechProvider(
                        id,
                        (entry.value as List<*>)[0] as String,
                        (entry.value as List<*>)[1] as String,
                        consentedIds.contains(id)
                    )
                } else {
                    null
                }
                if (provider != null) {
                    providers.add(provider)
                }
            }
            // Replaces the previous provider list entirely, so a result with no matching ids
            // clears it.
            adTechProviders = providers
        }

        return Unit
    }
}
