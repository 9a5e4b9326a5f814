package app.settings

import bundle.ServiceBundle
import core.SettingsMapper
import kotlinx.coroutines.CoroutineDispatcher
import legal.LegalBasisHolder

/**
 * Holds the services and mapper that SettingsFetcher draws on.
 */
internal class SettingsDependencies(
    val settingsService: ServiceBundle,
    val translationService: LegalBasisHolder,
    val settingsMapper: SettingsMapper,
    val dispatcher: CoroutineDispatcher,
)
