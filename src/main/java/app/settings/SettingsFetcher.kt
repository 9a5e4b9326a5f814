/*
 * Builds one ConsentSettings from a settings load and a translation load that are started together
 * in the caller's scope. Each template in E becomes a ServiceConsent: it is joined to the F entry
 * whose a equals its e, mapped through servicesMapper, and the results are sorted. The flag n
 * decides which of two mode-specific models gets built, and the other stays null. A blank
 * settingsId is replaced by a newly generated one.
 */
package app.settings

import core.CoroutineScope
import kotlinx.coroutines.async
import seltenia.AcceptedConsentLayerChannel
import seltenia.CcpaSettingsModel
import uimodel.UiSettings
import seltenia.ConsentCategory
import seltenia.ConsentRecord
import seltenia.ConsentSettings
import seltenia.ServiceConsent
import seltenia.SettingsLabels
import seltenia.TcfLabels
import util.ServiceComparator
import java.util.UUID

internal class SettingsFetcher(
    private val dependencies: SettingsDependencies,
    private val settingsId: String?,
    private val controllerId: String,
    private val version: String,
    private val language: String,
) {
    suspend fun fetch(scope: CoroutineScope): ConsentSettings {
        // Both loads start before either is awaited, so they run at the same time. A failure in
        // either one surfaces from its await and ends fetch without a result.
        val settingsDeferred = scope.async { dependencies.settingsService.loadSettings(controllerId, version, language) }
        val translationDeferred = scope.async { dependencies.translationService.loadTranslations(language) }
        val settingsHolder = settingsDeferred.await()
        val translations = translationDeferred.await()

        val settingsMapper = dependencies.settingsMapper
        val servicesMapper = settingsMapper.servicesMapper
        val apiSettings = settingsHolder.settings
        val apiServices = settingsHolder.services

        val templatesList = apiSettings.F ?: emptyList()
        // Each F entry is keyed by its a, and if two entries share a key, associateBy keeps the
        // last one. A null F gives an empty map, so every lookup below misses.
        val serviceCategoryMap = apiSettings.F?.associateBy { it.a } ?: emptyMap()
        val services = apiSettings.E.map { template ->
            val categoryId = serviceCategoryMap[template.e]
            val serviceMapped = servicesMapper.mapService(template, apiServices, translations)
            // A matched entry whose d is true forces consent on. Otherwise the template's own b is
            // used, with null counting as false. For example, an entry with d=false and b=null
            // gives false, while an entry with d=true and b=false gives true.
            val isConsentGiven =
                if (categoryId != null && categoryId.d) true
                else template.b ?: false
            // A fresh random UUID is generated on every call, so the same service gets a different
            // processorId on each fetch.
            val processorId = servicesMapper.idGenerator.format(UUID.randomUUID().toString())
            // When no entry matches, the slug still comes from the template's e, while the label
            // and isEssential fall back to empty and false.
            val categorySlug = template.e ?: ""
            val categoryLabel = categoryId?.b ?: ""
            val status = ConsentCategory(emptyList(), isConsentGiven)
            val isEssential = categoryId?.d ?: false
            val disableLegalBasis = serviceMapped.disableLegalBasis ?: false
            // Sub-templates only go through mapService; they get no category lookup, consent
            // status or sorting.
            val subServices = template.h.map { subTemplate ->
                servicesMapper.mapService(subTemplate, apiServices, translations)
            }
            // The arguments are positional and must follow the ServiceConsent constructor order.
            // The last one passes template.b as it is, null included, unlike isConsentGiven.
            ServiceConsent(
                serviceMapped.dataCollected,
                serviceMapped.dataDistribution,
                serviceMapped.dataPurposes,
                serviceMapped.dataRecipients,
                serviceMapped.serviceDescription,
                serviceMapped.id,
                serviceMapped.legalBasis,
                serviceMapped.name,
                serviceMapped.processingCompany,
                serviceMapped.retentionPeriodDescription,
                serviceMapped.technologiesUsed,
                serviceMapped.urls,
                serviceMapped.version,
                categorySlug,
                categoryLabel,
                status,
                isEssential,
                disableLegalBasis,
                processorId,
                subServices,
                serviceMapped.cookieMaxAgeSeconds,
                serviceMapped.usesNonCookieAccess,
                serviceMapped.deviceStorageDisclosureUrl,
                serviceMapped.deviceStorage,
                serviceMapped.isHidden,
                template.b,
            )
        }.sortedWith(ServiceComparator)

        val consentSettings = ConsentRecord(apiSettings.m, apiSettings.o)

        // Null, empty and whitespace-only IDs are all replaced. For example, "  " yields a newly
        // formatted UUID, while "abc" is kept unchanged.
        val resolvedSettingsId = settingsId.takeUnless(String?::isNullOrBlank)
            ?: settingsMapper.idGenerator.format(UUID.randomUUID().toString())

        // Version-change names map to their ordinal, -1 when unknown
        val languageList = apiSettings.r.map { value ->
            when (value) {
                "MAJOR".lowercase() -> AcceptedConsentLayerChannel.MAJOR.ordinal
                "MINOR".lowercase() -> AcceptedConsentLayerChannel.MINOR.ordinal
                "PATCH".lowercase() -> AcceptedConsentLayerChannel.PATCH.ordinal
                else -> -1
            }
        }

        val tcf2Settings = apiSettings.t
        // This is built only when n is true and t is present. When n is true and t is null, both
        // this and ccpaSettings stay null, so at most one of the two is ever non-null.
        val cmpSettings =
            if (apiSettings.n && tcf2Settings != null) {
                val modelConsent = settingsMapper.toCustomization(apiSettings)
                val translationLanguage = translations.a.d
                val ccpaStrategy = settingsMapper.mapLabels(apiSettings, translations)
                val usercentricsLabels = apiSettings.a
                val translationLabels = translations.a
                // Twenty-nine values from a come first, then b and a of translations.a, then t's
                // i. SettingsLabels takes them by position, so reordering them would silently
                // shift labels wherever the types match.
                val labels = SettingsLabels(
                    usercentricsLabels.F,
                    usercentricsLabels.G,
                    usercentricsLabels.H,
                    usercentricsLabels.I,
                    usercentricsLabels.J,
                    usercentricsLabels.K,
                    usercentricsLabels.L,
                    usercentricsLabels.M,
                    usercentricsLabels.N,
                    usercentricsLabels.Y,
                    usercentricsLabels.O,
                    usercentricsLabels.P,
                    usercentricsLabels.Q,
                    usercentricsLabels.R,
                    usercentricsLabels.S,
                    usercentricsLabels.T,
                    usercentricsLabels.U,
                    usercentricsLabels.V,
                    usercentricsLabels.l0,
                    usercentricsLabels.W,
                    usercentricsLabels.X,
                    usercentricsLabels.Z,
                    usercentricsLabels.a0,
                    usercentricsLabels.b0,
                    usercentricsLabels.c0,
                    usercentricsLabels.d0,
                    usercentricsLabels.e0,
                    usercentricsLabels.f0,
                    usercentricsLabels.g0,
                    translationLabels.b,
                    translationLabels.a,
                    tcf2Settings.i,
                )
                val tcfLabels = TcfLabels(translationLanguage, ccpaStrategy, labels)
                // The fourth argument is true only when f0 is set and g0 has entries; f0 true with
                // an empty g0 gives false.
                UiSettings(
                    modelConsent,
                    settingsMapper.generateDefaultStorage(apiSettings),
                    tcfLabels,
                    tcf2Settings.f0 && tcf2Settings.g0.isNotEmpty(),
                    tcf2Settings.g0,
                )
            } else {
                null
            }

        // This is the inverse of the check above: it is built only when n is false, and it calls
        // the mapper afresh for customization, labels and storage.
        val ccpaSettings =
            if (apiSettings.n) {
                null
            } else {
                val customization = settingsMapper.toCustomization(apiSettings)
                val ccpaStrategy = settingsMapper.mapLabels(apiSettings, translations)
                val storage = settingsMapper.generateDefaultStorage(apiSettings)
                CcpaSettingsModel(customization, storage, ccpaStrategy)
            }

        val regulation = apiSettings.C?.name

        // These arguments are positional as well. languageList holds enum ordinals, with -1 for
        // any value in r that is not exactly lowercase major, minor or patch.
        return ConsentSettings(
            templatesList,
            services,
            consentSettings,
            apiSettings.s,
            resolvedSettingsId,
            apiSettings.j,
            apiSettings.n,
            languageList,
            cmpSettings,
            ccpaSettings,
            apiSettings.c,
            regulation,
        )
    }
}
