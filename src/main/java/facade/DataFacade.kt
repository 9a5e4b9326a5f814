/*
 * Keeps consent decisions in step across the held settings, device storage and the consent API,
 * and compares newly loaded settings with what storage holds. saveConsents builds one transfer
 * object and lets applyConsents update the histories and send it. It then stores the result and
 * the settings version, which computeServiceDelta reads back later. The storage passed in must be
 * a DeviceStorageImpl, because both paths cast to it.
 */
package facade

import com.usercentrics.sdk.v2.consent.data.DataTransferObject
import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import consent.ConsentRepository
import delta.ServiceDelta
import legacy.ServiceHolder
import model.ConsentType
import notifications.ConsentNotifier
import seltenia.ActionType
import seltenia.ConsentCategory
import seltenia.ConsentHistoryEntry
import seltenia.ServiceConsent
import service.ServiceData
import storage.DeviceStorage
import storage.DeviceStorageImpl

/**
 * Records consent decisions: each service's history gets the decision, the held settings and the
 * storage take the updated services, and the consent API is sent the decision.
 */
class DataFacade(
    @JvmField val settingsService: ServiceHolder,
    @JvmField val settingsRepository: ServiceData,
    @JvmField val storage: DeviceStorage,
    @JvmField val consentsService: ConsentRepository,
    @JvmField val consentNotifier: ConsentNotifier,
) {

    fun saveConsents(
        settingsId: String,
        services: List<ServiceConsent>,
        action: ActionType,
        acceptReason: ConsentType,
    ): List<ServiceConsent> {
        // settingsState must already be loaded, because the !! throws otherwise; a blank
        // settingsId falls back to the held controller id.
        val transferObject = DataTransferObject.a(
            DataTransferObject.Companion, settingsRepository.settingsState!!.settings,
            settingsId.ifBlank { settingsService.settings.controllerId }, services, action, acceptReason
        )
        val settings = settingsService.settings
        // The consent API is called inside applyConsents, before anything is stored locally.
        val updated = applyConsents(settingsId, settings.services, transferObject)
        settingsService.settings = settings.copy(services = updated)
        (storage as DeviceStorageImpl).saveSettings(settingsService.settings, updated)
        // computeServiceDelta compares against the version stored here on the next load.
        storage.store.putString("settings_version", settingsRepository.settingsState!!.settings.c)
        // Only the user's own decision counts as having answered the banner.
        if (acceptReason == ConsentType.EXPLICIT) {
            // The transfer object's time is multiplied by 1000, so a value of 12 is stored as
            // 12000 milliseconds.
            storage.setCmpTimestampMillis(transferObject.e * 1000)
            storage.store.putString("user_action_required", "false")
        }
        return updated
    }

    fun applyAction(settingsId: String, services: List<ServiceConsent>, action: ActionType, acceptReason: ConsentType): List<ServiceConsent> =
        saveConsents(settingsId, services, action, acceptReason)

    /**
     * Gives the services named in [transferObject] its status and a history entry, sends it to the
     * consent API, and returns [services] with those changes.
     */
    fun applyConsents(controllerId: String, services: List<ServiceConsent>, transferObject: DataTransferObject): List<ServiceConsent> {
        // If one id appears twice, associate keeps the last status.
        val statuses = transferObject.d.associate { it.a to it.c }
        val consent = transferObject.b
        val language = transferObject.c.c
        val updated = services.map { service ->
            val status = statuses[service.id] ?: return@map service
            val entry = ConsentHistoryEntry(consent.a, status, consent.b, language, transferObject.e * 1000)
            // The new entry is appended to the existing history, which is never replaced.
            ServiceConsent.withConsent(service, ConsentCategory(service.consent.history + entry, status))
        }
        consentsService.saveConsents(SaveConsentsData(transferObject, null, null))
        return updated
    }

    /**
     * The held settings, just loaded, against what is stored from the earlier decisions. A new
     * version whose kind of change (major, minor, patch) is among the settings' update channels
     * asks the user to decide again.
     */
    fun computeServiceDelta(): ServiceDelta {
        val storedSettings = (storage as DeviceStorageImpl).storedSettings
        val stored = storedSettings.services.associateBy { it.id }
        val settings = settingsService.settings
        val storedVersion = storage.store.getString("settings_version", null)
        val version = settingsRepository.settingsState?.settings?.c ?: ""
        // Finds the first of major, minor and patch that differs: stored 3.1.0 against 3.2.0 gives
        // 1, and 3.1 against 3.1.0 gives 2 because a missing part counts as different. A first run
        // has no stored version and sets no flag.
        val changed = (0..2).firstOrNull { storedVersion?.split(".")?.getOrNull(it) != version.split(".").getOrNull(it) }
        if (storedVersion != null && changed != null && changed in settings.updateChannels) {
            storage.store.putString("user_action_required", "true")
        }
        // Writing the new version now means the same update is detected only once; the flag stays
        // true until an explicit decision clears it.
        storage.store.putString("settings_version", version)
        val services = settings.services.map { service ->
            val storedService = stored[service.id] ?: return@map service
            val history = storedService.history.map {
                // Stored action and type names go through valueOf, which throws for any name the
                // enums do not have.
                ConsentHistoryEntry(ActionType.valueOf(it.action), it.status, ConsentType.valueOf(it.type), it.language, it.timestampInMillis)
            }
            ServiceConsent.withConsent(service, ConsentCategory(history, storedService.status))
        }
        // Essential services stored as denied come back with status true and their history kept;
        // nothing here writes them to storage.
        val changedEssentials = services
            .filter { it.isEssential && stored[it.id]?.status == false }
            .map { ServiceConsent.withConsent(it, ConsentCategory(it.consent.history, true)) }
        val addedServices = services.filter { stored[it.id] == null }
        return ServiceDelta(settings, services, changedEssentials, addedServices)
    }
}
