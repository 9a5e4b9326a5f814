package app.settings

import core.CoroutineDispatcher
import core.SettingsMapper
import settingsservice.SettingsService
import translationservice.TranslationService

/**
 * Holds the services and mapper that SettingsFetcher draws on.
 */
internal class SettingsDependencies(
    val settingsService: SettingsService,
    val translationService: TranslationService,
    val settingsMapper: SettingsMapper,
    val dispatcher: CoroutineDispatcher,
)
