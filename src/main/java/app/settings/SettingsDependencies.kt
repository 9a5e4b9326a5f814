/*
 * Groups the service bundle, translation service, settings mapper and dispatcher that
 * SettingsFetcher reads through its dependencies field.
 */
package app.settings

import core.CoroutineDispatcher
import core.SettingsMapper
import bundle.ServiceBundle
import translationservice.TranslationService

internal class SettingsDependencies(
    val settingsService: ServiceBundle,
    val translationService: TranslationService,
    val settingsMapper: SettingsMapper,
    val dispatcher: CoroutineDispatcher,
)
