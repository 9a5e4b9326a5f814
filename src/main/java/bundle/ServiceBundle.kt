package bundle

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import settingsservice.ServiceDetails
import settingsservice.SettingsHolder
import usecase.UseCase

/**
 * The settings service: the settings document first, then the details of the services and
 * sub-services it lists. The last one loaded is kept in loaded.
 */
class ServiceBundle(@JvmField val settingsUseCase: UseCase, @JvmField val servicesUseCase: UseCase) {
    @Volatile @JvmField var loaded: SettingsHolder? = null

    fun loadSettings(settingsId: String, version: String, language: String): SettingsHolder {
        val settings = settingsUseCase.execute(listOf(settingsId, version, language)) as UsercentricsSettings
        val templateIds = settings.E.flatMap { template -> listOf(template.a) + template.h.map { it.a } }.distinct()
        @Suppress("UNCHECKED_CAST")
        val services = if (templateIds.isEmpty()) emptyList() else servicesUseCase.execute(templateIds + language) as List<ServiceDetails>
        return SettingsHolder(settings, services).also { loaded = it }
    }
}
