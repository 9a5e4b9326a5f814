/*
 * Performs consent setup as a suspend lambda. It picks the SDK variant from the CCPA settings, the
 * US framework setting, TCF and the location, and stores it on the default initial-values
 * strategy. On initial load it either accepts all services or saves implicit defaults for each
 * service, resetting TCF and additional-consent data. Otherwise it applies the stored service
 * delta, saves the merged settings and notifies listeners on essential changes. Both paths end
 * with checks that throw when the location check fails or no variant is stored.
 */
package consent.flow

import coroutineimpl.SuspendLambda

import model.ConsentAction
import model.ConsentType
import model.ExtendedSettings
import model.Service
import seltenia.ServiceConsent
import seltenia.ConsentCategory

import com.usercentrics.ccpa.CCPAData
import com.usercentrics.sdk.v2.consent.data.DataTransferObject
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

import settings.CcpaRegion
import settings.SettingsWrapper

import kotlin.Unit
import kotlin.jvm.functions.Function2

import coroutines.Continuation
import support.Results
import initialvalues.InitialValuesStrategy
import initialvalues.DefaultInitialValuesStrategy
import variants.SdkVariant
import tcf.TcfService
import ccpa.CcpaService
import storage.DeviceStorage
import storage.DeviceStorageImpl
import delta.ServiceDelta
import lists.ListUtils
import notifications.ConsentNotifier
import location.LocationService

class ConsentSetupContinuation(
    val controller: SdkController,
    val initialLoad: Boolean,
    val controllerId: String,
    completion : Continuation
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resumption state. It is 0 before the body runs and 1 once it has started; any other value
     * means resume was called before invoke.
     */
    var label = 0

    override fun invoke(obj: Any?, completion: Any?) : Any? {
        val continuation = create(obj, completion as Continuation) as ConsentSetupContinuation
        return continuation.invokeSuspend(Unit)
    }

    override fun create(obj: Any?, completion: Continuation) : Continuation {
        return ConsentSetupContinuation(controller, initialLoad, controllerId, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val controller = this.controller
        when (label) {
            0 -> {
                Results.throwOnFailure(result)
                val strategy = controller.components.initialValuesStrategy.value as InitialValuesStrategy
                // The label moves to 1 before any work, so a later resume only rechecks the
                // failure and the final checks instead of rerunning setup.
                label = 1
                val initialValues = strategy as DefaultInitialValuesStrategy
                val settingsService = initialValues.settingsService
                val settings = settingsService.settings
                val locationService = initialValues.locationService
                val location: UsercentricsLocation = locationService.location
                val ccpaSettings: CCPASettings? = settings.ccpa

                // Pick the variant from the CCPA region setting and the user's location
                val variant: SdkVariant
                // && binds tighter than ||, so the CCPA path is taken when the flag on ccpa
                // settings is set or when a US framework is set. If ccpa settings are null, the region
                // falls back to DEFAULT_CCPA_REGION.
                if (ccpaSettings != null && ccpaSettings.h || settings.usFramework != null) {
                    // A null region falls back to the strategy's default, which then goes through
                    // the same ordinal switch.
                    val region: CcpaRegion = ccpaSettings?.i ?: DefaultInitialValuesStrategy.DEFAULT_CCPA_REGION
                    // Ordinal 0 needs location.a to be "US" and location.b to equal "CA" ignoring
                    // case. For example, "US" with "ca" gives CCPA, while "US" with "NY" gives
                    // DEFAULT. Ordinal 1 needs only "US", and ordinal 2 always gives CCPA.
                    variant = when (region.ordinal) {
                        0 -> if (location.a != "US") {
                            SdkVariant.DEFAULT
                        } else if (location.b != "CA" && !location.b.equals("CA", ignoreCase = true)) {
                            SdkVariant.DEFAULT
                        } else {
                            SdkVariant.CCPA
                        }
                        1 -> if (location.a != "US") SdkVariant.DEFAULT else SdkVariant.CCPA
                        2 -> SdkVariant.CCPA
                        else -> throw NoWhenBranchMatchedException()
                    }
                } else {
                    // Outside the CCPA path, only the TCF flag decides between TCF and DEFAULT,
                    // whatever the location.
                    variant = if (settings.isTcfEnabled) SdkVariant.TCF else SdkVariant.DEFAULT
                }
                initialValues.variant = variant

                // Settings and location are read again after the variant is stored and are passed
                // to shouldAcceptAll below.
                val currentSettings = settingsService.settings
                val currentLocation: UsercentricsLocation = locationService.location
                val consentsService = initialValues.consentsService
                if (initialLoad) {
                    // The variant was assigned just above, so this non-null assertion holds.
                    val currentVariant = initialValues.variant!!
                    if (initialValues.shouldAcceptAll(currentVariant, currentSettings, currentLocation.b())) {
                        initialValues.acceptAll(controllerId, settingsService.settings.services)
                    } else {
                        val services = settingsService.settings.services
                        for (service in services as List<Service>) {
                            // Essential services are always granted. Others take their default
                            // status, and a null default counts as denied. The consent history is
                            // kept and only the status is replaced.
                            val status = service.isEssential || service.defaultConsentStatus == true
                            service.consent = ConsentCategory(service.consent.history, status)
                        }
                        // All services are saved in one call as implicit consents from the initial
                        // page load.
                        consentsService.saveConsents(
                            controllerId, services, ConsentAction.INITIAL_PAGE_LOAD, ConsentType.IMPLICIT
                        )
                        if (settingsService.settings.isTcfEnabled) {
                            (initialValues.tcfService as TcfService).updateTcString("")
                            if (settingsService.isAdditionalConsentModeEnabled()) {
                                val acmService = initialValues.additionalConsentModeService
                                if (acmService.isEnabled()) {
                                    acmService.saveConsentedIds(emptyList())
                                }
                            }
                        }
                    }
                    val ccpa: CCPASettings? = currentSettings.ccpa
                    // When CCPA is flagged in settings but the chosen variant is not CCPA, the
                    // stored CCPA timestamp is set to "0" and new CCPA data is stored.
                    if (ccpa != null && ccpa.h && initialValues.variant != SdkVariant.CCPA) {
                        val ccpaService = initialValues.ccpaHolder.dataSource as CcpaService
                        val storage = ccpaService.storage as DeviceStorageImpl
                        storage.store.putString("ccpa_timestamp_millis", 0L.toString())
                        ccpaService.setCcpaData(CCPAData(1, null, null, null))
                    }
                } else {
                    val currentVariant = initialValues.variant!!
                    val shouldAccept = initialValues.shouldAcceptAll(currentVariant, currentSettings, currentLocation.b())
                    val settingsWrapper: SettingsWrapper? = consentsService.settingsRepository.settingsState
                    val usercentricsSettings: UsercentricsSettings? = settingsWrapper?.settings
                    val delta: ServiceDelta?
                    if (usercentricsSettings == null) {
                        delta = null
                    } else {
                        delta = consentsService.computeServiceDelta()
                        val changedEssentials = delta.changedEssentials
                        val hasChangedEssentials = !changedEssentials.isEmpty()
                        val deltaServices = delta.services
                        val deltaSettings = delta.settings
                        // Changed essential services are reapplied as implicit ESSENTIAL_CHANGE
                        // consents; otherwise the delta's services pass through unchanged.
                        var list = if (hasChangedEssentials) {
                            consentsService.applyConsents(
                                controllerId, deltaServices,
                                DataTransferObject.Companion.a(
                                    DataTransferObject.Companion, usercentricsSettings, deltaSettings.settingsId,
                                    changedEssentials, ConsentAction.ESSENTIAL_CHANGE, ConsentType.IMPLICIT
                                )
                            )
                        } else {
                            deltaServices
                        }
                        val addedServices = delta.addedServices
                        // New services get implicit initial-page-load consents only when not
                        // accepting all. When accepting all, acceptAll handles them after this
                        // block, so each added service goes through exactly one of the two paths.
                        if (!addedServices.isEmpty() && !shouldAccept) {
                            list = consentsService.applyConsents(
                                controllerId, list,
                                DataTransferObject.Companion.a(
                                    DataTransferObject.Companion, usercentricsSettings, deltaSettings.settingsId,
                                    addedServices, ConsentAction.INITIAL_PAGE_LOAD, ConsentType.IMPLICIT
                                )
                            )
                        }
                        val storedSettingsService = consentsService.settingsService
                        // The updated list is merged into the current service list, then stored
                        // first in the settings service and then in device storage.
                        val merged: ExtendedSettings = deltaSettings.copy(
                            services = ListUtils.merge(storedSettingsService.settings.services, list)
                        )
                        storedSettingsService.settings = merged
                        (consentsService.storage as DeviceStorageImpl).saveSettings(merged, list)
                        // Listeners are notified only after the merged settings have been saved.
                        if (hasChangedEssentials) {
                            (consentsService.consentNotifier as ConsentNotifier).notify(ConsentAction.ESSENTIAL_CHANGE)
                        }
                    }
                    val addedServices = delta?.addedServices
                    if (addedServices != null && !addedServices.isEmpty() && shouldAccept) {
                        initialValues.acceptAll(controllerId, addedServices)
                    }
                }
            }
            1 -> {
                Results.throwOnFailure(result)
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // These checks run on every path, including a resume at label 1, so an empty location or
        // missing variant always fails the step.
        val components = controller.components
        if ((components.locationService as LocationService).location.a()) {
            throw IllegalStateException("Location cannot be empty")
        }
        if ((components.initialValuesStrategy.value as DefaultInitialValuesStrategy).variant == null) {
            throw IllegalStateException("No variant value")
        }
        return Unit
    }
}
