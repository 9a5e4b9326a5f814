/*
 * Loads consent settings for a settings id, version and language and passes the result to the
 * places that read it. load builds SettingsDependencies from the settings service in dependencies
 * and fresh mappers that share one IdGenerator. It then fetches inside a coroutineScope. Before it
 * returns, it updates the settings state, the per-language cache and the legacy settings holder.
 */
package controller

import acm.AdditionalConsentMode
import app.game.DatabaseSession
import app.settings.SettingsDependencies
import app.settings.SettingsFetcher
import bundle.ServiceBundle
import consent.ConsentRepository
import consent.ConsentsService
import core.IdGenerator
import core.ServicesMapper
import core.SettingsMapper
import dispatch.Dispatcher
import dispatch.SettingsCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import location.LocationService
import logging.Logger
import seltenia.ConsentSettings
import service.ServiceData
import service.SettingsState
import storage.DeviceStorage

/**
 * The settings loader: loads the settings and translations of one language, maps them and puts
 * them where the SDK reads them. dependencies holds the settings service and the dispatcher its
 * loads run on (jsonParser is that same dispatcher).
 */
class ControllerFactory(
    @JvmField val logger: Logger,
    @JvmField val timerHolder: ServiceData,
    @JvmField val uiLookup: DeviceStorage,
    @JvmField val modelConverter: ConsentRepository,
    @JvmField val layoutFinder: LocationService,
    @JvmField val themeComparator: AdditionalConsentMode,
    @JvmField val dependencies: DatabaseSession,
    @JvmField val jsonParser: Dispatcher,
    @JvmField val preferences: SettingsCache,
) {
    val executor: Dispatcher
        get() = jsonParser

    suspend fun load(settingsId: String, version: String, language: String): ConsentSettings {
        val settingsService = dependencies.first as ServiceBundle
        val idGenerator = IdGenerator()
        val settingsDependencies = SettingsDependencies(
            settingsService, timerHolder.translationService,
            SettingsMapper(ServicesMapper(idGenerator), idGenerator), Dispatchers.IO)
        // The stored controller id is kept; without one, the fetch makes a new one.
        val controllerId = uiLookup.storedSettings.controllerId
        // coroutineScope makes load wait for the fetch and any child coroutines it starts, and a
        // failure in them is thrown out of load.
        val settings = coroutineScope {
            SettingsFetcher(settingsDependencies, controllerId, settingsId, version, language).fetch(this)
        }
        // The fetch must have left the raw settings and services on the settings service. If it
        // did not, the non-null assertion throws and nothing below is updated.
        val loaded = settingsService.loaded!!
        timerHolder.settingsState = SettingsState(loaded.settings, loaded.services)
        // Cached under the language code, so a later load in the same language overwrites the
        // entry.
        preferences[language] = settings
        (modelConverter as ConsentsService).settingsLegacyInstance.settings = settings
        logger.debug("Settings $settingsId loaded in '$language'", null)
        return settings
    }
}
