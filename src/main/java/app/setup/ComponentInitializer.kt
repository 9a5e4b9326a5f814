/*
 * Builds SDK parts on demand. Each SdkComponents lazy gives this object a case number, and invoke
 * returns the matching object. It reads other lazies of the same SdkComponents, which builds them
 * first if they are not yet built. Case 0 assembles the device storage and brings its stored data
 * up to version 6 before returning it. Case 1 builds the controller factory on top of the case 2
 * service bundle, case 3 yields a checked timeout, case 4 wraps a use case in a LegalBasisHolder,
 * and any other case builds the view factory.
 */
package app.setup

import api.ApiConfig
import app.game.DatabaseSession
import base.ConsentLambda
import bundle.ServiceBundle
import consent.ConsentRepository
import consentmode.AdditionalConsentMode
import controller.ControllerFactory
import dispatch.SettingsCache
import legal.LegalBasisHolder
import location.LocationService
import migration.Migration
import migration.MigrationException
import migration.MigrationKey
import migration.MigrationStep
import migration.MigrationStep1
import migration.MigrationStepJson
import request.RequestFactory
import status.ConsentPolicy
import status.ConsentStatus
import storage.DeviceStorage
import storage.DeviceStorageImpl
import storage.SharedPreferencesStore
import translation.TranslationBundle
import usecase.UseCase
import view.ViewFactory

// Builds one of the lazily created SdkComponents dependencies, selected by [case].
class ComponentInitializer(@JvmField val components: SdkComponents, @JvmField val case: Int) : ConsentLambda(0), Function0<Any?> {

    public override operator fun invoke(): Any? {
        val c: SdkComponents = this.components

        return when (this.case) {
            0 -> {
                // Both stores come from other lazies, so building the device storage also builds
                // the preferences and tcfCache components.
                val consentStorageHolder = DatabaseSession(
                    c.preferences.value as SharedPreferencesStore,
                    c.tcfCache.value as SharedPreferencesStore)

                val jsonStore = c.getLogger()

                val parser = c.getJsonParser()

                // The steps are only collected here; they run from the version loops below,
                // through DeviceStorageImpl.migrate.
                val migrations = ArrayList<Migration>()

                migrations += MigrationStep1(consentStorageHolder, 1)

                migrations += MigrationStep(consentStorageHolder, 2, 0)

                migrations += MigrationStepJson(consentStorageHolder, c.getJsonParser())

                migrations += MigrationStep(consentStorageHolder, 4, 1)

                migrations += MigrationStep(consentStorageHolder, 5, 2)

                migrations += MigrationStep(consentStorageHolder, c.getJsonParser())

                DeviceStorageImpl(
                    storageHolder = consentStorageHolder,
                    logger = jsonStore,
                    version = 6,
                    migrations = migrations,
                    jsonParser = parser
                ).also { deviceStorageImpl ->

                    val prefs = deviceStorageImpl.store.prefs
                    // A missing key reads as 0, so a store that never recorded a version falls
                    // into the first branch.
                    val currentVersion = prefs.getInt("storage_version", 0)
                    val targetVersion = 6
                    var storageExists = false

                    // Version 0 means either a fresh install or data stored before versioning existed
                    if (currentVersion == 0) {
                        // Storage counts as existing when any MigrationKey is already present in
                        // the holder's second store. On a fresh install none is, the loop ends
                        // with false, and no migration runs.
                        for (storageKey in MigrationKey.values()) {
                            if ((deviceStorageImpl.storageHolder.second as SharedPreferencesStore).prefs.contains(storageKey.storageKey)) {
                                storageExists = true
                                break
                            }
                        }

                        if (storageExists) {
                            // Starting from 0, every step runs in turn: migrate(0,1), migrate(1,2)
                            // and so on up to migrate(5,6).
                            for (version in currentVersion + 1..targetVersion) {
                                try {
                                    deviceStorageImpl.migrate(version - 1, version)
                                } catch (throwable: Throwable) {
                                    // The message names the failing pair. The throw also skips the
                                    // version write below, so the stored version stays as it was.
                                    // Because Kotlin's lazy keeps no value after its initializer
                                    // throws, the next read of the lazy runs the migration again.
                                    throw MigrationException("Cannot migrate stored data from ${version - 1} to $version", throwable)
                                }
                            }
                        }
                    } else if (currentVersion < targetVersion) {
                        // For a stored version of 3 this runs migrate(3,4), migrate(4,5) and
                        // migrate(5,6). A stored version of 6 or more runs no step.
                        for (version in currentVersion + 1..targetVersion) {
                            try {
                                deviceStorageImpl.migrate(version - 1, version)
                            } catch (throwable: Throwable) {
                                throw MigrationException("Cannot migrate stored data from ${version - 1} to $version", throwable)
                            }
                        }
                    }

                    // This is reached only when no migration threw. It is written in every such
                    // case, fresh installs included, so the next build reads 6 and skips
                    // migrating.
                    prefs.edit().putInt("storage_version", targetVersion).apply()
                }
            }

            // Reading policyOptions builds case 2's ServiceBundle, which is the receiver passed
            // into the DatabaseSession. Each build makes a new SettingsCache.
            1 -> (c.policyOptions.value as ServiceBundle).run {
                val dependencies = DatabaseSession(this, c.getSettingsProvider())
                val preferences = SettingsCache()
                ControllerFactory(
                    logger = c.getLogger(),
                    timerHolder = c.getTimerService(),
                    uiLookup = c.settingsProvider.value as DeviceStorage,
                    modelConverter = c.dispatcher.value as ConsentRepository,
                    layoutFinder = c.dataHolder.value as LocationService,
                    themeComparator = c.permutationGenerator.value as AdditionalConsentMode,
                    dependencies = dependencies,
                    jsonParser = c.getSettingsProvider(),
                    preferences = preferences)
            }

            2 -> {
                val cacheLazy = c.cache
                // The two factories share the request client and ApiConfig and differ only in
                // their last argument. secondClient feeds the first UseCase in the bundle and
                // firstClient the second.
                val firstClient = RequestFactory(c.getRequestClient(), cacheLazy.value as ApiConfig, 2)
                val secondClient = RequestFactory(c.getRequestClient(), cacheLazy.value as ApiConfig, 3)
                // The last argument selects the UseCase constructor variant
                ServiceBundle(
                    UseCase(secondClient, c.getJsonParser(), c.getLogger(), c.dataModel.value as ConsentStatus, c.defaults.value as ConsentPolicy, 0),
                    UseCase(firstClient, c.getJsonParser(), c.getLogger(), c.dataModel.value as ConsentStatus, c.defaults.value as ConsentPolicy, '\u0000'))
            }

            3 -> {
                // A zero or negative value from the options is logged and replaced: 0 or -5
                // becomes 10000, while 5000 is kept. The result is returned boxed as a Long, which
                // SdkComponents keeps in its httpClient lazy.
                var timeoutMillis = c.options.d
                if (timeoutMillis <= 0L) {
                    c.getLogger().log("\n                    Invalid timeoutMillis=$timeoutMillis, using the default one \n                    10000 milliseconds. Only positive timeout \n                    values are allowed (>0).\n                    ".trimIndent(), null)
                    timeoutMillis = 10000L
                }
                timeoutMillis
            }

            4 -> {
                // This case builds its own RequestFactory instead of reusing the ones from case 2,
                // and passes a Short as the last UseCase argument.
                LegalBasisHolder(UseCase(RequestFactory(c.getRequestClient(), c.cache.value as ApiConfig, 4), c.getJsonParser(), c.getLogger(), c.dataModel.value as ConsentStatus, c.defaults.value as ConsentPolicy, 0.toShort()))
            }

            else -> ViewFactory(viewFinder = c.winsLoader.value as TranslationBundle, logger = c.getLogger(), userSelectionStore = c.options.e)
        }
    }
}
