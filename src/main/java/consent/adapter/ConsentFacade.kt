/*
 * Implements the consent SDK on top of the shared SdkComponents: it loads settings, reports
 * readiness and turns accept, deny, per-service and CCPA choices into saved service consents. Each
 * method that changes consent builds ServiceConsent values from the current service list and saves
 * them through the consent manager under controllerId. It then calls collectConsents, which reads
 * the services back and either notifies and publishes the change directly or, in the TCF variant,
 * first runs a collect-events task. fetchSettings restores controllerId from storage and starts
 * the settings load.
 */
package consent.adapter

import analytics.TrackEventTask
import app.lifecycle.ResultCallbackLambda
import app.setup.SdkComponents
import banner.AnalyticsEventType
import cmp.CmpLayer
import cmp.Variant
import com.usercentrics.ccpa.CCPAData
import com.usercentrics.sdk.GeolocationRuleset
import com.usercentrics.sdk.UpdatedConsentPayload
import com.usercentrics.sdk.UserDecision
import com.usercentrics.sdk.UsercentricsConsentHistoryEntry
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import consent.flow.SettingsLoadedCallback
import dispatch.DispatchCallback
import app.consent.DeferredFactory
import dispatch.UpdatedConsentFunc
import errors.SdkException
import events.ConsentUpdateEvent
import seltenia.AcceptReason
import seltenia.ActionType
import seltenia.ConsentCategory
import seltenia.ServiceConsent
import settings.loader.LoadFailureCallback
import settings.loader.LoadSettingsTask
import sdk.ConsentSdk
import status.ConsentPolicy
import storage.DeviceStorageImpl
import tcf.TcfApi
import time.Timestamp

class ConsentFacade(
    val application: SdkComponents,
    val options: UsercentricsOptions
) : ConsentSdk() {

    companion object

    /**
     * Starts empty and is replaced in fetchSettings only by a non-blank stored value; every save
     * passes it on, and publishUpdatedConsent falls back to the context's id while it is blank.
     */
    var controllerId: String = ""

    /**
     * Grants every service, essential or not, and keeps its history; the return value is the list
     * re-read by collectConsents, not the values built here.
     */
    override fun acceptAll(): ArrayList<UsercentricsServiceConsent> {
        val reason = AcceptReason.EXPLICIT
        val services = application.serviceConsentContext().services
            .map { service ->
                ServiceConsent.withConsent(
                    service,
                    ConsentCategory(service.consent.history, true)
                )
            }

        application.consentManager().saveConsents(
            controllerId,
            services,
            ActionType.ACCEPT_ALL_SERVICES,
            reason
        )
        return collectConsents()
    }

    /**
     * Denies only non-essential services. For an essential A and a non-essential B, A stays
     * granted and B is denied.
     */
    override fun denyAll(): ArrayList<UsercentricsServiceConsent> {
        val reason = AcceptReason.EXPLICIT
        val services = application.serviceConsentContext().services
            .map { service ->
                ServiceConsent.withConsent(
                    service,
                    ConsentCategory(
                        service.consent.history,
                        service.isEssential
                    )
                )
            }

        application.consentManager().saveConsents(
            controllerId,
            services,
            ActionType.DENY_ALL_SERVICES,
            reason
        )
        return collectConsents()
    }

    /**
     * Builds a fresh list from the service context on each call. The type of the first history
     * entry is passed after the history list, or null when a service has no history.
     */
    override fun getServices(): ArrayList<UsercentricsServiceConsent> {
        val services = application.serviceConsentContext().services
        return ArrayList(services.map { service ->
            UsercentricsServiceConsent(
                service.templateId,
                service.consent.status,
                service.consent.history.map { entry ->
                    UsercentricsConsentHistoryEntry(
                        entry.status,
                        entry.type,
                        entry.timestamp
                    )
                },
                service.consent.history.firstOrNull()?.type,
                service.dataProcessor,
                service.dpsDisplayFormat,
                service.isEssential
            )
        })
    }

    /**
     * Sets the policy's static flag first, then initializes language settings; an SdkException
     * from initialize goes to onFailure and stops the load. After that, onSuccess and onFailure
     * are reached only through the handlers attached to the load task.
     */
    @Suppress("LongParameterList")
    override suspend fun fetchSettings(
        static: Boolean,
        onSuccess: () -> Unit,
        onFailure: (SdkException) -> Unit
    ) {
        (application.defaults.value as ConsentPolicy).isStatic = static
        val languageSettings = application.languageSettings
        try {
            languageSettings.initialize(options)
        } catch (error: SdkException) {
            onFailure.invoke(error)
            return
        }

        val storedControllerId = (application.settingsProvider.value as DeviceStorageImpl).storedSettings.controllerId
        // A blank stored id leaves the current controllerId in place.
        if (storedControllerId.isNotBlank()) {
            controllerId = storedControllerId
        }

        val successCallback = SettingsSuccessCallback(this, onSuccess, 1)
        val components = languageSettings.application
        val keyValueStore = (components.settingsProvider.value as DeviceStorageImpl).keyValueStore
        // Both prefixes are removed for the settings ids before the new load is launched.
        keyValueStore.removeEntries("tcf-", languageSettings.settingsIds)
        keyValueStore.removeEntries("settings-", languageSettings.settingsIds)
        val settingsLoader = components.settingsLoader
        // On success the loaded settings go through SettingsLoadedCallback, which gets the
        // restored controllerId and onSuccess wrapped in SettingsSuccessCallback; a load failure
        // goes to onFailure through LoadFailureCallback.
        val onSettingsLoaded = SettingsLoadedCallback(languageSettings, controllerId, successCallback, onFailure, 0)
        val loadTask = settingsLoader.executor.launch(
            LoadSettingsTask(
                settingsLoader,
                languageSettings.settingsId,
                languageSettings.version,
                languageSettings.language,
                null
            )
        )
        loadTask.onFailure(LoadFailureCallback(onFailure, 0))
        loadTask.onSuccess(DispatchCallback(onSettingsLoaded, 4, settingsLoader))
    }

    override fun getReadyStatus(): UsercentricsReadyStatus {
        val languageSettings = application.languageSettings

        // A ruleset is reported only when options.f is non-blank, and its second value is true
        // when the banner is not hidden.
        val geoLocation = options.f
            .takeIf { it.isNotBlank() }
            ?.let {
                GeolocationRuleset(
                    languageSettings.settingsId,
                    !languageSettings.bannerHidden
                )
            }

        // Any exception from shouldShowCmp yields false, the same result as CmpLayer.NONE, so this
        // query does not throw from here.
        val shouldCollectWithoutUserInteraction = runCatching {
            application.consentSession.shouldShowCmp() != CmpLayer.NONE
        }.getOrElse {
            false
        }

        return UsercentricsReadyStatus(
            shouldCollectWithoutUserInteraction,
            getServices(),
            geoLocation,
            application.locationService.location
        )
    }

    override fun saveDecisions(decisions: List<UserDecision>): ArrayList<UsercentricsServiceConsent> {
        val reason = AcceptReason.EXPLICIT
        val context = application.serviceConsentContext()
        val serviceById = context.services
        var adjustedDecisions = decisions

        val tcf2Settings = tcfApi().getTcf2Settings()
        val hasTcf2NonDefaultDecisions = tcf2Settings?.V ?: false
        // Without explicit decisions every service gets the same default status
        if (isTcfEnabled() && decisions.isEmpty() && hasTcf2NonDefaultDecisions) {
            val status = !tcfApi().shouldDenyByDefault()
            adjustedDecisions = serviceById.map { service ->
                UserDecision(service.templateId, status)
            }
        }

        // If a template id appears twice, associate keeps the later decision.
        val serviceDecisionByTemplate = adjustedDecisions.associate { decision ->
             decision.a to decision.b
        }

        // Services without a decision are left out and keep their stored consent; an essential
        // service is saved as granted whatever its decision says.
        val mappedServices = serviceById.filter { serviceSupported ->
                serviceDecisionByTemplate.containsKey(serviceSupported.templateId)
            }
            .map { targetService ->
                ServiceConsent.withConsent(
                    targetService,
                    ConsentCategory(
                        targetService.consent.history,
                        if (targetService.isEssential) true else (serviceDecisionByTemplate[targetService.templateId] ?: targetService.consent.status)
                    )
                )
            }

        // If no service matches, nothing is saved, but collectConsents still runs and returns the
        // current list.
        if (mappedServices.isNotEmpty()) {
            application.consentManager().saveConsents(
                controllerId,
                mappedServices,
                ActionType.UPDATE_SERVICES,
                reason
            )
        }

        return collectConsents()
    }

    /**
     * When the CCPA settings exist and ccpaSettings.h is true, the choice is stored as CCPA data
     * with a timestamp and all services are saved as one accept-all or deny-all action; otherwise
     * the call falls back to denyAll or acceptAll.
     */
    override fun applyCcpaConsent(shouldDenyAll: Boolean): ArrayList<UsercentricsServiceConsent> {
        val reason = AcceptReason.EXPLICIT
        val ccpaSettings = application.serviceConsentContext().audiencesPrivacyRights
        if (ccpaSettings != null && ccpaSettings.h) {
            application.ccpaDataSource.apply {
                // The timestamp is kept as a decimal string under ccpa_timestamp_millis before the
                // CCPA data itself is saved.
                val timestamp = Timestamp().millis()
                (storage as DeviceStorageImpl).keyValueStore.putString("ccpa_timestamp_millis", timestamp.toString())

                val ccpaData = CCPAData(1, true, shouldDenyAll, storedValue)

                ccpaStorage.save(ccpaData)
            }

            val actionType = if (shouldDenyAll) ActionType.DENY_ALL_SERVICES else ActionType.ACCEPT_ALL_SERVICES
            // Essential services stay granted, and every other service takes !shouldDenyAll.
            val tcfConsents = application.serviceConsentContext().services.map { service ->
                ServiceConsent.withConsent(
                    service,
                    ConsentCategory(
                        service.consent.history,
                        if (service.isEssential) true else !shouldDenyAll
                    )
                )
            }

            application.consentManager().saveConsents(
                controllerId,
                tcfConsents,
                actionType,
                reason
            )
        } else {
            application.logger().debug("CCPA was not configured", null)
            // Each fallback already calls collectConsents, so this branch returns that result and
            // skips the final call.
            return if (shouldDenyAll) {
                val denied = denyAll()
                denied
            } else {
                acceptAll()
            }
        }

        return collectConsents()
    }

    override fun trackEvent(event: AnalyticsEventType) {
        val settingsId = application.languageSettings.settingsId
        val analytics = application.analytics
        val task = TrackEventTask(
            analytics,
            event,
            settingsId,
            getAbTestingVariant(),
            null
        )
        // Only failure of the tracking task is handled; the task carries the settings id and the
        // A/B variant read from storage.
        analytics.executor.launch(task).onFailure(ResultCallbackLambda(16, analytics))
    }

    fun notifyConsentChanged(
        consents: ArrayList<UsercentricsServiceConsent>,
        action: ConsentUpdateEvent?
    ) {
        // When options.g is false, no notify task is launched.
        if (!options.g) {
            return
        }

        val servicesConsentController = application.taskRunner()
        val task = servicesConsentController.launch(NotifyTask(this, consents, action, null))
        // A successful NotifyTask result is posted back through the same task runner, wrapped in
        // DeferredFactory.
        task.onSuccess(ResultCallbackLambda({ result: Any? -> servicesConsentController.post(DeferredFactory(18, result)) }, 12))
    }

    fun publishUpdatedConsent(
        type: String,
        action: String,
        consents: ArrayList<UsercentricsServiceConsent>
    ) {
        // Uses the service context's controller id while this facade's id is blank.
        val controllerId = this.controllerId.ifBlank { application.serviceConsentContext().controllerId }
        val consentType = application.serviceConsentContext().audiencesPrivacyRights?.h == true
        // The CCPA string is read only when audiencesPrivacyRights.h is true; otherwise the
        // payload carries an empty string.
        val ccpaString = if (consentType) application.ccpaDataSource.currentData().a() else ""
        val eventSender = application.taskRunner()
        val updatedConsentPayload = UpdatedConsentPayload(
            consents,
            controllerId,
            type,
            ccpaString,
            action
        )
        eventSender.post(
            UpdatedConsentFunc(19, updatedConsentPayload)
        )
    }

    fun getAbTestingVariant(): String? {
        // Returns null when no variant is stored, because null is the default passed to getString.
        return (application.settingsProvider.value as DeviceStorageImpl)
            .keyValueStore.getString("ab_testing_variant", null)
    }

    /**
     * Both branches return the same service list at once. In the TCF variant the follow-up work
     * runs only after CollectEventsTask succeeds, through CollectDoneCallback wrapping
     * CollectCallback, so callers get the list before that happens.
     */
    fun collectConsents(): ArrayList<UsercentricsServiceConsent> {
        val filteredServices = getServices()
        val isStorageContextTcf = application.consentSession.variant == Variant.TCF
        // Outside the TCF variant, listeners are notified with no action, and an update with empty
        // type and action is published before returning.
        if (!isStorageContextTcf) {
            notifyConsentChanged(consents = filteredServices, action = null)
            publishUpdatedConsent(
                type = "",
                action = "",
                consents = filteredServices
            )
            return filteredServices
        }

        val onDone = CollectCallback(this, filteredServices, 0)
        val eventsSender = application.taskRunner()
        eventsSender.launch(
            CollectEventsTask(this, null)
        ).onSuccess(
            CollectDoneCallback(this, onDone, 1)
        )
        return filteredServices
    }

    fun tcfApi(): TcfApi {
        return application.repository
    }

    fun isTcfEnabled(): Boolean {
        return application.serviceConsentContext().isTcfEnabled
    }
}
