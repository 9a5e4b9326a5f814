/*
 * Maps loaded UsercentricsSettings into the pieces the consent layers use: colours and fonts, a
 * label triple, and the storage record written before any decision. toCustomization and
 * generateDefaultStorage read only the settings, while mapLabels also takes the legal-basis
 * translations. The GDPR layer builder casts the triple's first, second and third values to
 * exactly the types built here, so their order must not change. IdGenerator stands apart and only
 * strips dashes from a UUID string.
 */
package core

import app.tasks.Customization
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsCustomization
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import seltenia.LabelsHolder
import seltenia.SelteNiaHeader
import settings.ButtonCustomization
import settings.CustomizationColor
import settings.FontCustomization
import settings.TextColors
import storage.StorageService
import textlabels.GeneralLabels
import textlabels.SectionLabel
import storage.StorageSettings

/**
 * Turns the settings document into the parts the mapped settings keep.
 */
class SettingsMapper(@JvmField val servicesMapper: ServicesMapper, @JvmField val idGenerator: IdGenerator) {

    /**
     * The banner's look from the settings' customization: the buttons that accept take the primary
     * colour, the others the secondary background with primary text.
     */
    fun toCustomization(settings: UsercentricsSettings): Customization {
        // Settings without a customization fall back to a default-constructed one, so the reads
        // below need no null checks.
        val custom = settings.u ?: UsercentricsCustomization()
        val primaryButton = ButtonCustomization(custom.b, custom.e, null)
        val secondaryButton = ButtonCustomization(custom.f, custom.b, null)
        // Only two button objects exist: primary fills the first, third and fifth button slots,
        // and secondary fills the second and fourth.
        val color = CustomizationColor(
            TextColors(custom.c, custom.c, custom.d, custom.d),
            custom.e, custom.f, custom.g, custom.h, custom.i, custom.j, custom.b,
            SelteNiaHeader(custom.b, custom.d, custom.f, custom.e, custom.e, custom.d),
            primaryButton, secondaryButton, primaryButton, secondaryButton, primaryButton)
        return Customization(color, FontCustomization(custom.k), custom.a)
    }

    /**
     * The label bundle every layer builder reads (GDPR, CCPA and, inside the TCF labels, TCF): the
     * button texts, the titles of the service details sections and the header for the aria labels.
     * Texts the settings do not carry are left empty.
     */
    fun mapLabels(settings: UsercentricsSettings, translations: LegalBasisLocalization): Triple<*, *, *> {
        val labels = settings.a
        // Only three section titles and the last entry come from the settings; every other text
        // slot is an empty string.
        val sections = LabelsHolder("", SectionLabel(labels.F, ""), SectionLabel(labels.c0, ""), SectionLabel(labels.l0, ""), "", labels.D)
        // The header built here has no links, sits on the left and carries no extras, and the
        // fourth general label is always empty.
        return Triple(GeneralLabels(labels.k0, labels.m0, translations.a.b, ""), sections,
            SelteNiaHeader(labels.a, labels.b, emptyList<Any>(), config.LayoutPosition.LEFT, null, null))
    }

    /**
     * What is stored for these settings before the user decides: each service with its default
     * status.
     */
    fun generateDefaultStorage(settings: UsercentricsSettings): StorageSettings =
        StorageSettings(
            id = settings.y,
            language = settings.d_2,
            version = settings.c,
            services = settings.E.map { StorageService(it.a, "", it.b ?: false) },
        )
}

/**
 * Ids made from random UUIDs, without their dashes.
 */
class IdGenerator {
    /**
     * Every dash is removed, so a standard 36-character UUID string becomes 32 characters; input
     * without dashes comes back unchanged.
     */
    fun format(uuid: String): String = uuid.replace("-", "")
}
