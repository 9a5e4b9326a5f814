/*
 * Builds both GDPR layers from the settings, the mapped customization, the label triple and the
 * category and service lists. build assembles the shared pieces once (labels, legal links, the
 * powered-by text, and the accept and deny actions). It reuses them for the first layer's header
 * and footer and for the second layer's header, footer and two tabs. details adds each service's
 * mapped consent, through the inherited mapConsents, to its card content.
 */
package fulllayer

import app.consent.ConsentMapper
import app.tasks.Customization
import app.ui.ServiceComparator
import buttonlabels.ButtonLabels
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import common.ListUtils
import config.LayoutPosition
import model.ButtonType
import model.LinkModel
import model.ServiceContent
import seltenia.CardList
import seltenia.CardUISectionList
import seltenia.CategoryCardContent
import seltenia.CmpSettings
import seltenia.ConsentAction
import seltenia.HeaderExtras
import seltenia.LabelSet
import seltenia.LabelsHolder
import seltenia.LanguageItem
import seltenia.LayerFirstSection
import seltenia.LayerModel
import seltenia.LayerResult
import seltenia.LayerSection
import seltenia.LinkType
import seltenia.PoweredByLabel
import seltenia.SelteNiaCardUI
import seltenia.SelteNiaCardUISection
import seltenia.SelteNiaControllerIDSettings
import seltenia.SelteNiaHeader
import seltenia.ServiceCardContent
import seltenia.ServiceConsent
import seltenia.SwitchSettings
import settingsmodel.LogoPosition
import tcfmodel.TcfMapper
import textlabels.GeneralLabels

/**
 * Builds the GDPR layers. The first layer offers accept, deny and more; the second has a tab of
 * categories with their services and a tab of all visible services, both with toggles.
 */
class FullLayerBuilder(
    val usercentricsSettings: UsercentricsSettings,
    val customization: Customization,
    val labels: Triple<*, *, *>,
    val translations: LegalBasisLocalization,
    val controllerId: String,
    val categories: List<*>,
    val services: List<*>
) : ConsentMapper(usercentricsSettings) {

    fun build(): LayerResult {
        val settings = usercentricsSettings
        val settingsLabels = settings.a
        // As on the CCPA layers, the first two general labels are the accept and deny texts.
        val generalLabels = labels.first as GeneralLabels
        // The last two texts come from settings fields c and d rather than from the label triple.
        val buttonLabels = ButtonLabels(generalLabels.primary, generalLabels.secondary, settingsLabels.c, settingsLabels.d)
        // These casts match the triple that SettingsMapper.mapLabels returns: general labels,
        // section labels, then the header.
        val labelSet = LabelSet(generalLabels, labels.second as LabelsHolder, buttonLabels, labels.third as SelteNiaHeader)
        val buttonStyles = customization.buttonStyles
        // Links for which isEmpty holds are left out, so a missing privacy or imprint link leaves
        // only the other one, or none.
        val links = listOf(
            LinkModel.create(settingsLabels.D, settings.f, LinkType.PRIVACY_POLICY_LINK),
            LinkModel.create(settingsLabels.C_3, settings.e, LinkType.IMPRINT_LINK)
        ).filter { !it.isEmpty() }
        // The same label, or none, is used on both layers' footers.
        val poweredBy = if (settings.l) {
            PoweredByLabel("Powered by Usercentrics Consent Management", 0)
        } else {
            null
        }
        val acceptButton = ConsentAction(buttonLabels.acceptAll, ButtonType.ACCEPT_ALL, buttonStyles.acceptAll)
        val denyButton = ConsentAction(buttonLabels.denyAll, ButtonType.DENY_ALL, buttonStyles.denyAll)

        // First layer
        val firstLayer = settings.v
        // When the first-layer settings or their position are missing, the header sits left;
        // without those settings the logo-as-icon flag is null.
        val header = LayerFirstSection(
            settingsLabels.a,
            null,
            settingsLabels.b,
            links,
            firstLayer?.b ?: LayoutPosition.LEFT,
            settings.u?.a,
            null,
            firstLayer?.d?.let { it == LogoPosition.ICON },
            settingsLabels.h0
        )
        val moreButton = ConsentAction(buttonLabels.more, ButtonType.MANAGE_SETTINGS, buttonStyles.manageSettings)
        // Two arrangements of the same three buttons: deny and accept on one row with more below
        // it, or all three on a single row.
        val footer = CmpSettings(
            poweredBy,
            listOfNotNull(
                ListUtils.listOfNotNullOrNull(denyButton, acceptButton),
                ListUtils.listOfNotNullOrNull(moreButton)
            ),
            listOfNotNull(ListUtils.listOfNotNullOrNull(moreButton, denyButton, acceptButton))
        )
        val firstLayerModel = LayerModel(LayerModel.defaultLayout, header, footer, emptyList())

        // Second layer
        val languages = settings.q.map { LanguageItem(it) }.sortedWith(ServiceComparator(0))
        // The selector appears only with two or more languages; settings that list just one
        // language get none.
        val languageSelector = if (languages.size > 1) HeaderExtras(languages, LanguageItem(settings.d_2)) else null
        // Unlike the first layer's header, the second header always sits left.
        val secondHeader = SelteNiaHeader(settingsLabels.e, settingsLabels.g, links, LayoutPosition.LEFT, settings.u?.a, languageSelector)
        // Save takes the place of more in the second layer's footer, in the same two arrangements.
        val saveButton = ConsentAction(buttonLabels.save, ButtonType.SAVE_SETTINGS, buttonStyles.save)
        val secondFooter = CmpSettings(
            poweredBy,
            listOfNotNull(
                ListUtils.listOfNotNullOrNull(denyButton, acceptButton),
                ListUtils.listOfNotNullOrNull(saveButton)
            ),
            listOfNotNull(ListUtils.listOfNotNullOrNull(saveButton, denyButton, acceptButton))
        )

        // The services of each group are cast to ServiceConsent to build their details.
        val categoryCards = TcfMapper.categoryGroups(categories, services).map { group ->
            val details = group.services.map { service -> details(service as ServiceConsent) }
            SelteNiaCardUI(group, CategoryCardContent(details), null)
        }
        val categoriesTab = LayerSection(
            settings.b.a,
            CardUISectionList(listOf(SelteNiaCardUISection(null, categoryCards, null)))
        )

        // Hidden services get no card of their own; the controller id is shown below them.
        val serviceCards = (services as List<ServiceConsent>).filter { !it.isHidden }.map { service ->
            SelteNiaCardUI(service, SwitchSettings(service), ServiceCardContent(details(service)))
        }
        // The controller id row is attached only under the services tab and is labelled from the
        // translations.
        val controllerInfo = SelteNiaControllerIDSettings(translations.a.f, controllerId)
        val servicesTab = LayerSection(
            settings.b.b,
            CardList(listOf(SelteNiaCardUISection(null, serviceCards, controllerInfo)))
        )

        // The second layer is passed as header, footer and tabs, with the categories tab first.
        return LayerResult(
            customization, labelSet, firstLayerModel,
            Triple(secondHeader, secondFooter, listOf(categoriesTab, servicesTab))
        )
    }

    /**
     * The card content carries the service, settings field B and the service's mapped consent.
     */
    private fun details(service: ServiceConsent): ServiceContent =
        ServiceContent(service, null, null, usercentricsSettings.B, mapConsents(service.consent))
}
