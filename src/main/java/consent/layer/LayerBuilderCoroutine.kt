/*
 * Builds the data model for a two-layer consent screen inside a suspendable lambda that takes two
 * arguments. invoke makes a fresh instance through create and runs invokeSuspend on it with Unit.
 * invokeSuspend reads the translation, settings and service holders from the loader and picks a
 * builder by the ordinal of loader.variant. Ordinals 0 and 1 hand off to FullLayerBuilder and
 * ConsentDataBuilder through the companion helpers, both fed from request.uiBundle. Ordinal 2
 * builds a TCF first layer (header, button rows, card sections) and a TCF second layer (a purposes
 * tab and a vendors tab) inline and returns them in a LayerResult. Every path needs the settings
 * state and the legal basis localization loaded beforehand, because they are read with !!.
 */
package consent.layer

import buttonlabels.ButtonLabels
import com.usercentrics.sdk.AdTechProvider
import seltenia.ServiceIdStrategy as ServicesIdStrategy
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.FirstLayer
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import common.ValueTriple
import common.WorkScope
import coroutine.SuspendLambdaBase
import app.ui.ConsentDataBuilder
import datalayer.SortComparator
import fulllayer.FullLayerBuilder
import common.ListUtils
import helpers.Utils
import languages.LanguageCodes
import results.ResultChecks
import resume.ResumeHandle
import servicestore.ServiceHolder
import settingsmodel.Alignment
import settingsmodel.LogoPosition
import settingsmodel.ServiceData
import settingsstore.SettingsHolder
import storagedisclosure.StorageInfoInput
import storagedisclosure.StorageLinkBuilder
import app.tasks.Customization
import tcflayer.TcfFirstLayerData
import tcflayer.TcfSecondLayerData
import tcflayer.VendorCardData
import seltenia.LinkType
import tcfmodel.StackEntry
import tcfmodel.TcfMapper
import tcfmodel.VendorComparator
import tcfmodel.VendorEntry
import tcfservice.TcfFacade as TcfService
import acm.AdditionalConsentModeService
import textlabels.GeneralLabels
import translations.LegalBasisHolder
import uimodel.ButtonSettings
import uimodel.ButtonStyles
import uimodel.ButtonType
import uimodel.CardDetails
import uimodel.CardModel
import uimodel.CardSection
import uimodel.CardSectionsContent
import uimodel.ConsentPolicy
import uimodel.ControllerIdInfo
import uimodel.DetailLink
import uimodel.ExtraLabels
import uimodel.FirstLayerModel
import uimodel.HeaderModel
import uimodel.LabelBundle
import uimodel.LanguageOption
import uimodel.LanguageSelector
import seltenia.LayerResult
import uimodel.LinkAction
import uimodel.LinkModel
import uimodel.PoweredBy
import uimodel.ProviderInfo
import uimodel.PurposeContent
import uimodel.PurposeDescription
import uimodel.SecondLayerHeader
import uimodel.SecondaryLabels
import uimodel.ServiceDetailsModel
import uimodel.ServiceListContent
import uimodel.StorageLabels
import uimodel.TabModel
import uimodel.TcfItemModel
import uimodel.TextTarget
import uimodel.ToggleModel
import uimodel.UiSettings
import seltenia.CmpSettings
import uimodel.UrlTarget
import uimodel.VendorCountInfo
import uimodel.VendorSectionsContent
import java.util.Locale

/**
 * Keeps the loader and the request that every run reads. The 2 passed to SuspendLambdaBase matches
 * the two parameters of invoke.
 */
class LayerBuilderCoroutine(
    val loader: ConsentSdkLoader,
    val request: ConsentPolicy,
    completion: ResumeHandle?
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Each start gets a new instance that carries the same loader and request but its own
     * completion handle, so concurrent starts never share one.
     */
    override fun create(value: Any?, completion: ResumeHandle): ResumeHandle {
        return LayerBuilderCoroutine(loader, request, completion)
    }

    /**
     * p2 must be a ResumeHandle, or the cast throws ClassCastException. p1 goes to create, which
     * does not use it. The builder runs synchronously, and its LayerResult (or exception) goes
     * straight back to the caller.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as ResumeHandle) as LayerBuilderCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // The incoming result goes through ResultChecks before any holder is read, so the builders
        // are reached only after that check returns.
        ResultChecks.checkResult(result)
        // The choice depends on declaration order, not on the constant's name. Reordering the enum
        // constants of loader.variant silently changes which builder runs.
        val variant: Int = loader.variant.ordinal
        val legalBasisHolder: LegalBasisHolder = loader.translationService
        val settingsHolder: SettingsHolder = loader.settingsService
        val serviceHolder: ServiceHolder = loader.settingsLegacy
        // Branches on the ordinal of loader.variant: 0 goes to startLayer, 1 to finishLayer, and
        // 2 builds both TCF layers inline. Any other ordinal throws NoWhenBranchMatchedException.
        return when (variant) {
            0 -> startLayer(settingsHolder, serviceHolder, legalBasisHolder, request)
            1 -> finishLayer(loader, settingsHolder, serviceHolder, legalBasisHolder, request)
            2 -> {
                // tcfInstance must be a TcfService, or this cast throws before any model is built.
                val tcfData: TCFData = (loader.tcfInstance as TcfService).tcfData()
                val data: ConsentPolicy = serviceHolder.settings
                // Each !! here throws NullPointerException when settings, legal basis texts or
                // request.tcfUi have not been loaded yet.
                val serviceData: ServiceData = settingsHolder.settingsState!!
                val legalBasis: LegalBasisLocalization = legalBasisHolder.legalBasis!!
                val tcfUi: UiSettings = request.tcfUi!!
                val categories = data.categories
                val labels = tcfUi.labels as ValueTriple
                // With no provider list, an empty list is used, and the ad tech section further
                // down is then left out.
                val adTechProviders = (loader.additionalConsentModeService as AdditionalConsentModeService).adTechProviders ?: emptyList()
                val settings: UsercentricsSettings = serviceData.settings
                val customization = tcfUi.customization as Customization
                val services = data.services
                val controllerId = request.controllerId
                // Both holders get the same settings, TCF data, customization, categories and
                // services. The second also takes the legal basis texts, labels, controller id and
                // ad tech providers. The first layer below reads only firstLayer and the second
                // layer only secondLayer.
                val firstLayer = TcfFirstLayerData(settings, tcfData, customization, categories, services)
                val secondLayer = TcfSecondLayerData(
                    settings,
                    tcfData,
                    legalBasis,
                    customization,
                    categories,
                    services,
                    labels,
                    controllerId,
                    adTechProviders
                )

                // A missing settings.t fails here with NullPointerException. Later reads of
                // settings.t therefore never see null.
                val tcf2: TCF2Settings = settings.t!!
                // The arguments go in the order q, r, t, s. The same fields later label the accept
                // (q), deny (r), manage (t) and save (s) buttons.
                val buttonLabels = ButtonLabels(tcf2.q, tcf2.r, tcf2.t, tcf2.s)
                // labels.second must itself be a ValueTriple. Its three parts are cast to general,
                // secondary and extra labels, and buttonLabels is inserted between the second and
                // third.
                val labelParts = labels.second as ValueTriple
                val labelBundle = LabelBundle(
                    labelParts.first as GeneralLabels,
                    labelParts.second as SecondaryLabels,
                    buttonLabels,
                    labelParts.third as ExtraLabels
                )

                // First layer
                val layout = settings.t?.x ?: FirstLayerModel.defaultLayout
                val tcfSettings: TCF2Settings = settings.t!!
                val manageLabel = tcfSettings.t
                // This flag decides three things. When it is true, manage settings appears as a
                // header link, a save button is added and item toggles are enabled. When it is
                // false, manage settings becomes a button and there is no save button.
                val togglesEnabled = firstLayer.isLegalBasisAllowed
                val manageLink = if (togglesEnabled) {
                    LinkModel(manageLabel, null, LinkAction.MANAGE_SETTINGS, LinkType.MORE_INFORMATION_LINK)
                } else {
                    null
                }
                val vendorListLink =
                    LinkModel(tcfSettings.u, null, LinkAction.VENDOR_LIST, LinkType.MORE_INFORMATION_LINK)
                val settingsLabels = settings.a
                // The order is privacy policy, imprint, manage link, vendor list link.
                // listOfNotNull drops a null manage link, and the filter drops any model that
                // reports itself empty.
                val links = listOfNotNull(
                    LinkModel.create(settingsLabels.D, settings.f, LinkType.PRIVACY_POLICY_LINK),
                    LinkModel.create(settingsLabels.C_3, settings.e, LinkType.IMPRINT_LINK),
                    manageLink,
                    vendorListLink
                ).filter { !it.isEmpty() }

                // The description joins up to four parts. The first three (Z, a0, c0) are joined
                // by single spaces, and J follows after "<br><br>". For example, Z "We and
                // %VENDOR_COUNT% partners" with h = 42, plus a0 "Learn more.", gives "We and 42
                // partners Learn more.".
                val description = StringBuilder()
                val vendorCount = firstLayer.tcfData.h
                val intro = tcfSettings.Z
                if (intro != null) {
                    // The trimmed text goes through Utils.normalize, and a null result skips this
                    // part entirely.
                    val text = Utils.normalize(intro.trim())
                    if (text != null) {
                        // Only this first part gets the vendor count placeholder replaced. The
                        // same token in a0 or c0 stays as literal text.
                        description.append(text.replace("%VENDOR_COUNT%", vendorCount.toString()))
                    }
                }
                val secondPart = tcfSettings.a0
                if (secondPart != null) {
                    val text = Utils.normalize(secondPart.trim())
                    if (text != null) {
                        // A separator is added only after earlier text. A missing Z therefore
                        // never leaves a leading space.
                        if (description.isNotEmpty()) {
                            description.append(" ")
                        }
                        description.append(text)
                    }
                }
                val thirdPart = tcfSettings.c0
                if (thirdPart != null) {
                    val text = Utils.normalize(thirdPart.trim())
                    if (text != null) {
                        if (description.isNotEmpty()) {
                            description.append(" ")
                        }
                        description.append(text)
                    }
                }
                val extraText = tcfSettings.J?.trim() ?: ""
                if (tcfSettings.I && !extraText.isBlank()) {
                    if (description.isNotEmpty()) {
                        description.append("<br><br>")
                    }
                    description.append(extraText)
                }

                val firstLayerSettings: FirstLayer? = settings.v
                // Falls back to TcfFirstLayerData.DEFAULT_ALIGNMENT when either v or its b is
                // null.
                val alignment = firstLayerSettings?.b ?: TcfFirstLayerData.DEFAULT_ALIGNMENT
                val logoUrl = settings.u?.a
                // This is tri-state: null when there are no first-layer settings or d is null,
                // true only for LogoPosition.ICON, and false for any other position.
                val showLogoIcon: Boolean? = firstLayerSettings?.d?.let { it == LogoPosition.ICON }
                val header = HeaderModel(
                    tcfSettings.a,
                    null,
                    description.toString(),
                    links,
                    alignment,
                    logoUrl,
                    null,
                    showLogoIcon,
                    settingsLabels.h0
                )

                val buttonCustomization = firstLayer.customization
                // The manage and save buttons are mutually exclusive on togglesEnabled, so exactly
                // one of the two is created.
                val manageButton = if (togglesEnabled) {
                    null
                } else {
                    ButtonSettings(
                        manageLabel,
                        ButtonType.MANAGE_SETTINGS,
                        (buttonCustomization.buttonStyles as ButtonStyles).manageSettings
                    )
                }
                val saveButton = if (togglesEnabled) {
                    ButtonSettings(
                        tcfSettings.s,
                        ButtonType.SAVE_SETTINGS,
                        (buttonCustomization.buttonStyles as ButtonStyles).save
                    )
                } else {
                    null
                }
                // Only an explicit true in L hides the deny button. Both null and false keep it.
                val denyButton = if (tcfSettings.L == true) {
                    null
                } else {
                    ButtonSettings(
                        tcfSettings.r,
                        ButtonType.DENY_ALL,
                        (buttonCustomization.buttonStyles as ButtonStyles).denyAll
                    )
                }
                val acceptButton = ButtonSettings(
                    tcfSettings.q,
                    ButtonType.ACCEPT_ALL,
                    (buttonCustomization.buttonStyles as ButtonStyles).acceptAll
                )
                // When settings.l is set, the attribution text is built from fixed pieces and
                // passed with 0 as the second argument. Otherwise no attribution is shown.
                val poweredBy = if (settings.l) {
                    PoweredBy(
                        StringBuilder().append("Powered by").append(' ')
                            .append("Usercentrics Consent Management").toString(),
                        0
                    )
                } else {
                    null
                }
                // Portrait rows are, in order: deny with accept, then save, then manage. Each row
                // goes through ListUtils.listOfNotNullOrNull, and the outer listOfNotNull drops
                // rows that come back null.
                val buttonRows = listOfNotNull(
                    ListUtils.listOfNotNullOrNull(denyButton, acceptButton),
                    ListUtils.listOfNotNullOrNull(null),
                    ListUtils.listOfNotNullOrNull(saveButton),
                    ListUtils.listOfNotNullOrNull(manageButton)
                )
                // Landscape uses one row with every button in the order manage, save, deny,
                // accept.
                val landscapeRows = listOfNotNull(
                    ListUtils.listOfNotNullOrNull(manageButton, null, saveButton, denyButton, acceptButton)
                )
                val footer = CmpSettings(poweredBy, buttonRows, landscapeRows)

                // Sections are added in a fixed order: purposes, special features, categories. A
                // section is added only when it was built.
                val sections = ArrayList<CardSection>()
                // The purpose and special feature sections both read this holder's value and cast
                // it to List<StackEntry>.
                val stacks = firstLayer.lazyHolder
                // An empty tcfData.b means no purpose section. Otherwise stack cards are built
                // only for stacks whose stack.d is non-empty, against the same purpose items.
                val purposeSection = if (firstLayer.tcfData.b.isEmpty()) {
                    null
                } else {
                    val purposes = TcfMapper.purposes(firstLayer.tcfData).map {
                        TcfItemModel(it, togglesEnabled, firstLayer.isPurposeEnabled)
                    }
                    val stackCards = (stacks.value as List<StackEntry>)
                        .filter { it.stack.d.isNotEmpty() }
                        .map { firstLayer.buildTcfHolder(it, it.stack.d, purposes) }
                    firstLayer.buildLayer(tcfSettings.i, purposes, stackCards)
                }
                if (purposeSection != null) {
                    sections.add(purposeSection)
                }
                // This mirrors the purpose section, using tcfData.c for the items and stack.e to
                // select stacks.
                val specialFeatureSection = if (firstLayer.tcfData.c.isEmpty()) {
                    null
                } else {
                    val specialFeatures = TcfMapper.specialFeatures(firstLayer.tcfData).map {
                        TcfItemModel(it, togglesEnabled)
                    }
                    val stackCards = (stacks.value as List<StackEntry>)
                        .filter { it.stack.e.isNotEmpty() }
                        .map { firstLayer.buildTcfHolder(it, it.stack.e, specialFeatures) }
                    firstLayer.buildLayer(tcfSettings.e, specialFeatures, stackCards)
                }
                if (specialFeatureSection != null) {
                    sections.add(specialFeatureSection)
                }
                val firstLayerCategories = firstLayer.categories
                // A category section appears only when V is false and there is at least one
                // category. Cards use the five-argument CardModel without toggles, or the
                // three-argument one when toggles are on.
                val categorySection = if (!tcfSettings.V && firstLayerCategories.isNotEmpty()) {
                    val groups = TcfMapper.categoryGroups(firstLayerCategories, firstLayer.services)
                    val cards = groups.map {
                        if (!togglesEnabled) {
                            CardModel(it, null, null, null, null)
                        } else {
                            CardModel(it, null, null)
                        }
                    }
                    CardSection(tcfSettings.g_2, cards, null)
                } else {
                    null
                }
                if (categorySection != null) {
                    sections.add(categorySection)
                }
                val firstLayerModel = FirstLayerModel(layout, header, footer, sections)

                // Second layer
                val secondSettings: UsercentricsSettings = secondLayer.settings2
                // settings2 is checked separately for a non-null t. A null t throws here even
                // though settings.t passed earlier.
                val secondTcf: TCF2Settings = secondSettings.t!!
                val secondLabels = secondSettings.a
                // Only privacy and imprint links appear on the second layer. The manage and vendor
                // list links are first-layer only.
                val secondLinks = listOf(
                    LinkModel.create(secondLabels.D, secondSettings.f, LinkType.PRIVACY_POLICY_LINK),
                    LinkModel.create(secondLabels.C_3, secondSettings.e, LinkType.IMPRINT_LINK)
                ).filter { !it.isEmpty() }
                val tcfTexts: TCF2Settings = secondSettings.t!!
                // A null b0 gives an empty description rather than null.
                val secondDescription = tcfTexts.b0?.trim() ?: ""

                // Only languages with a known code are offered
                val languages = ArrayList<LanguageOption>()
                // A language is kept when its upper-cased code is in LanguageCodes.codes, or else
                // when LanguageCodes.lookup finds it. Anything else is skipped. For example, "de"
                // is checked as "DE".
                for (language in secondSettings.q) {
                    val code = language.uppercase(Locale.ROOT)
                    if (!LanguageCodes.codes.contains(code)) {
                        if (LanguageCodes.lookup(language.uppercase(Locale.ROOT)) == null) {
                            continue
                        }
                    }
                    languages.add(LanguageOption(language))
                }
                val sortedLanguages = languages.sortedWith(SortComparator(2))
                // The selector is offered only when at least two languages survive the filter. The
                // selected option is d_2 as given, without checking that it is in the list.
                val languageSelector = if (sortedLanguages.size <= 1) {
                    null
                } else {
                    LanguageSelector(sortedLanguages, LanguageOption(secondSettings.d_2))
                }
                // The second layer header is always left-aligned, whatever alignment the first
                // layer uses. It shares the logo URL from settings.u.
                val secondHeader = SecondLayerHeader(
                    secondTcf.b,
                    secondDescription,
                    secondLinks,
                    Alignment.LEFT,
                    secondSettings.u?.a,
                    languageSelector
                )

                val secondCustomization = secondLayer.customization
                // Deny on this layer is hidden by M, not by the L flag the first layer checks.
                val secondDeny = if (tcfTexts.M) {
                    null
                } else {
                    ButtonSettings(
                        tcfTexts.r,
                        ButtonType.DENY_ALL,
                        (secondCustomization.buttonStyles as ButtonStyles).denyAll
                    )
                }
                val secondAccept = ButtonSettings(
                    tcfTexts.q,
                    ButtonType.ACCEPT_ALL,
                    (secondCustomization.buttonStyles as ButtonStyles).acceptAll
                )
                // isLegitimateInterestEnabled controls several things on the second layer: the
                // save button, purpose and vendor toggles, service toggles and hideToggle on
                // category service details.
                val secondToggles = secondLayer.isLegitimateInterestEnabled
                val secondSave = if (secondToggles) {
                    ButtonSettings(
                        tcfTexts.s,
                        ButtonType.SAVE_SETTINGS,
                        (secondCustomization.buttonStyles as ButtonStyles).save
                    )
                } else {
                    null
                }
                val secondPoweredBy = if (secondSettings.l) {
                    PoweredBy(
                        StringBuilder().append("Powered by").append(' ')
                            .append("Usercentrics Consent Management").toString(),
                        0
                    )
                } else {
                    null
                }
                // The second layer has no manage button. Portrait has deny with accept, then save,
                // and landscape has save, deny, accept, with null entries dropped.
                val secondRows = listOfNotNull(
                    ListUtils.listOfNotNullOrNull(secondDeny, secondAccept),
                    ListUtils.listOfNotNullOrNull(null),
                    ListUtils.listOfNotNullOrNull(secondSave),
                    ListUtils.listOfNotNullOrNull(null)
                )
                val secondLandscapeRows = listOfNotNull(
                    ListUtils.listOfNotNullOrNull(null, null, secondSave, secondDeny, secondAccept)
                )
                val secondFooter = CmpSettings(secondPoweredBy, secondRows, secondLandscapeRows)

                val purposeTabSections = ArrayList<CardSection>()
                val secondData: TCFData = secondLayer.tcfData
                val vendorsLabel = tcfTexts.d
                val purposeTitle = tcfTexts.F
                // An empty tcfData.b gives no purpose cards. Each purpose card carries a
                // description titled F and a vendor count line labelled by d with
                // item.dataRetention as its text.
                val purposeCards: List<CardModel> = if (secondData.b.isEmpty()) {
                    emptyList()
                } else {
                    TcfMapper.purposes(secondData).map {
                        TcfItemModel(it, false, secondLayer.isPurposeDataShared)
                    }.map { item ->
                        val purposeDescription = PurposeDescription(purposeTitle, item.description, item.illustrations)
                        val countInfo = VendorCountInfo(vendorsLabel, item.dataRetention.toString())
                        val content = PurposeContent(purposeDescription, countInfo)
                        // Purpose toggles come from buildPurposeItems only when secondToggles is
                        // true. Otherwise the card has none.
                        val toggles = if (secondToggles) secondLayer.buildPurposeItems(item) else null
                        CardModel(item, content, toggles)
                    }
                }
                val specialPurposes = secondData.d
                val specialPurposeCards: List<CardModel> = if (specialPurposes.isEmpty()) {
                    emptyList()
                } else {
                    // Special purposes get ids from ServicesIdStrategy and never get toggles.
                    specialPurposes.map { purpose: TCFSpecialPurpose ->
                        val id = ServicesIdStrategy.id(purpose)
                        val purposeDescription = PurposeDescription(purposeTitle, purpose.a, purpose.b)
                        CardModel(id, purpose.d, null, null, purposeDescription)
                    }
                }
                // The section is omitted only when both lists are empty. Purposes come first, so 3
                // purposes and 2 special purposes give 5 cards under title i.
                val purposesSection = if (purposeCards.isEmpty() && specialPurposeCards.isEmpty()) {
                    null
                } else {
                    CardSection(tcfTexts.i, purposeCards + specialPurposeCards, null)
                }
                if (purposesSection != null) {
                    purposeTabSections.add(purposesSection)
                }
                val features = secondData.a
                // Features mirror special purposes: an id from ServicesIdStrategy, a description
                // titled F, and no toggles.
                val featureCards: List<CardModel> = if (features.isEmpty()) {
                    emptyList()
                } else {
                    features.map { feature: TCFFeature ->
                        val id = ServicesIdStrategy.id(feature)
                        val featureDescription = PurposeDescription(purposeTitle, feature.a, feature.b)
                        CardModel(id, feature.d, null, null, featureDescription)
                    }
                }
                // Special features reuse TcfMapper.specialFeatures with secondToggles. Their cards
                // carry only a description, with no vendor count.
                val specialFeatureCards: List<CardModel> = if (secondData.c.isEmpty()) {
                    emptyList()
                } else {
                    TcfMapper.specialFeatures(secondData).map {
                        TcfItemModel(it, secondToggles)
                    }.map { item ->
                        val featureDescription = PurposeDescription(purposeTitle, item.description, item.illustrations)
                        CardModel(item, featureDescription, null)
                    }
                }
                // The features section is titled e and lists plain features before special
                // features. It is omitted when both are empty.
                val featuresSection = if (featureCards.isEmpty() && specialFeatureCards.isEmpty()) {
                    null
                } else {
                    CardSection(tcfTexts.e, featureCards + specialFeatureCards, null)
                }
                if (featuresSection != null) {
                    purposeTabSections.add(featuresSection)
                }
                val secondCategories = secondLayer.categories
                val secondServices = secondLayer.services
                val categoryCards: List<CardModel> = if (secondCategories.isEmpty()) {
                    emptyList()
                } else {
                    // Each category group lists its services with storage details from
                    // mapConsents. When toggles are off, hideToggle is set and the card uses the
                    // five-argument form with the category label.
                    TcfMapper.categoryGroups(secondCategories, secondServices).map { group ->
                        if (!secondToggles) {
                            val details = group.services.map { service ->
                                val storageInfo = secondLayer.mapConsents(service.consent)
                                ServiceDetailsModel(
                                    service,
                                    hideToggle = true,
                                    format = secondSettings.B,
                                    storageInfo = storageInfo
                                )
                            }
                            val content = ServiceListContent(details)
                            CardModel(group, null, content, group.category.label, null)
                        } else {
                            val details = group.services.map { service ->
                                val storageInfo = secondLayer.mapConsents(service.consent)
                                ServiceDetailsModel(
                                    service,
                                    format = secondSettings.B,
                                    storageInfo = storageInfo
                                )
                            }
                            val content = ServiceListContent(details)
                            CardModel(group, content, group.category.label)
                        }
                    }
                }
                // Categories are the last section of the purposes tab and appear only with at
                // least one card.
                val categoriesSection = if (categoryCards.isEmpty()) {
                    null
                } else {
                    CardSection(tcfTexts.g_2, categoryCards, null)
                }
                if (categoriesSection != null) {
                    purposeTabSections.add(categoriesSection)
                }
                val purposesTab = TabModel(tcfTexts.c, CardSectionsContent(purposeTabSections))

                val vendorSections = ArrayList<CardSection>()
                // Vendors are sorted with VendorComparator. A null a becomes false and a null e
                // becomes true in VendorEntry.
                val vendors = secondData.f
                val secondLabelTriple = secondLayer.labels
                val vendorSection = if (vendors.isEmpty()) {
                    null
                } else {
                    val entries = Utils.sortWith(vendors, VendorComparator.INSTANCE).map { vendor: TCFVendor ->
                        VendorEntry(vendor.a ?: false, vendor.e ?: true, vendor)
                    }
                    val vendorCards = entries.map { VendorCardData(it, secondSettings, secondLabelTriple) }
                    val cards = vendorCards.map { card ->
                        val item = card.vendorSettings
                        val id = item.id
                        val cardSettings = card.settings
                        val legitimateInterestLabel = cardSettings.a.l
                        val cardLabels = card.labels
                        val legitimateInterestText = cardLabels.first as String
                        // The legitimate interest link appears only when vendor.t is exactly true
                        // and both its label and its text are non-blank.
                        val hasLegitimateInterestText =
                            !legitimateInterestLabel.isBlank() && !legitimateInterestText.isBlank()
                        val vendor = card.vendor
                        val legitimateInterestLink = if (vendor.t == true && hasLegitimateInterestText) {
                            DetailLink(legitimateInterestLabel, TextTarget(legitimateInterestText))
                        } else {
                            null
                        }
                        // Utils.vendorUrl is called once for each link. Its b gives the privacy
                        // URL and its c the claim URL, and either link is left out when its URL is
                        // null.
                        val privacyUrl = Utils.vendorUrl(vendor, cardSettings)?.b
                        val privacyLink = if (privacyUrl != null) {
                            DetailLink(cardSettings.a.D, UrlTarget(privacyUrl))
                        } else {
                            null
                        }
                        val claimUrl = Utils.vendorUrl(vendor, cardSettings)?.c
                        val claimLink = if (claimUrl != null) {
                            // The claim link label comes from the card's TCF2 settings D. The
                            // privacy link label comes from cardSettings.a.D.
                            val texts = card.getTcf2Settings()
                            val target = UrlTarget(claimUrl)
                            DetailLink(texts.D, target)
                        } else {
                            null
                        }
                        // vendor.o is widened to Long, and a null stays null. Vendors pass false
                        // to StorageLinkBuilder, while services further down pass true.
                        val storageInput = StorageInfoInput(
                            vendor.o?.toLong(),
                            vendor.p,
                            vendor.q,
                            null,
                            vendor.r,
                            vendor.s,
                            cardLabels.third as StorageLabels
                        )
                        val storageLink = StorageLinkBuilder(storageInput, false).build()
                        // Links keep this order in the details. Any null entry is dropped,
                        // including absent purpose groups.
                        val detailLinks = listOfNotNull(
                            card.purposes,
                            card.stacks,
                            card.specialPurposes,
                            card.features,
                            card.specialFeatures,
                            card.dataCategories,
                            legitimateInterestLink,
                            privacyLink,
                            claimLink,
                            storageLink,
                            card.retentionPeriod
                        )
                        val details = ServiceDetailsModel(id = id, links = detailLinks)
                        val content = CardDetails(details)
                        val toggles = if (secondToggles) secondLayer.buildPurposeItems(item) else null
                        CardModel(item, content, toggles)
                    }
                    // The title carries the card count. For example, f "Vendors" with 12 vendors
                    // gives "Vendors (12)".
                    CardSection(tcfTexts.f + " (" + cards.size + ")", cards, null)
                }
                if (vendorSection != null) {
                    vendorSections.add(vendorSection)
                }
                val serviceSection = if (secondServices.isEmpty()) {
                    null
                } else {
                    // Hidden services are removed before counting, so the title counts visible
                    // ones only. A non-empty list whose services are all hidden still yields a
                    // section titled with "(0)".
                    val cards = secondServices.filter { !it.isHidden }.map { service ->
                        val storageInput = StorageInfoInput(
                            service.cookieMaxAgeSeconds,
                            service.usesNonCookieAccess,
                            service.deviceStorageDisclosureUrl,
                            service.deviceStorage,
                            true,
                            null,
                            secondLabelTriple.third as StorageLabels
                        )
                        val storageLink = StorageLinkBuilder(storageInput, true).build()
                        val storageInfo = secondLayer.mapConsents(service.consent)
                        val details = ServiceDetailsModel(
                            service,
                            storageLink,
                            format = secondSettings.B,
                            storageInfo = storageInfo
                        )
                        val content = CardDetails(details)
                        // The service toggle uses isEssential and the current consent status, and
                        // only when secondToggles is true.
                        val toggle = if (secondToggles) {
                            ToggleModel(service.isEssential, service.consent.status)
                        } else {
                            null
                        }
                        CardModel(service, toggle, content)
                    }
                    CardSection(tcfTexts.h + " (" + cards.size + ")", cards, null)
                }
                if (serviceSection != null) {
                    vendorSections.add(serviceSection)
                }
                val providers = secondLayer.adTechProviders
                val adTechSection = if (providers.isEmpty()) {
                    null
                } else {
                    // Each provider gets a toggle starting with false and provider.d. Its details
                    // keep only provider.c, with the other ProviderInfo fields empty.
                    val cards = providers.map { provider: AdTechProvider ->
                        val companion = ServicesIdStrategy.Companion
                        val cardId = companion.id(provider)
                        val name = provider.b
                        val detailsId = companion.id(provider)
                        val info = ProviderInfo("", "", "", provider.c)
                        val details = ServiceDetailsModel(id = detailsId, providerInfo = info)
                        val content = CardDetails(details)
                        val toggle = ToggleModel(false, provider.d)
                        CardModel(cardId, name, "", toggle, content)
                    }
                    // Uses a fixed English title with the provider count appended, for example
                    // "(3)" for three providers.
                    CardSection("Google Ad Technology Providers (ATPs) (" + cards.size + ")", cards, null)
                }
                if (adTechSection != null) {
                    vendorSections.add(adTechSection)
                }
                // The controller id is shown below the last section
                val lastSection = vendorSections.lastOrNull()
                // Only the last vendor-tab section is rebuilt, with the same title and cards plus
                // controller info. With no vendor sections at all, the controller id is not shown.
                if (lastSection != null) {
                    val controllerInfo = ControllerIdInfo(secondLayer.legalBasisLocalization.a.f, secondLayer.controllerId)
                    vendorSections[vendorSections.lastIndex] =
                        CardSection(lastSection.title, lastSection.cards, controllerInfo)
                }
                val vendorsTab = TabModel(vendorsLabel, VendorSectionsContent(vendorSections))
                // The second layer is a Triple of header, footer, and the purposes tab followed by
                // the vendors tab.
                val secondLayerModel = Triple(secondHeader, secondFooter, listOf(purposesTab, vendorsTab))
                // The result combines the TCF customization, the label bundle and both layer
                // models.
                LayerResult(customization, labelBundle, firstLayerModel, secondLayerModel)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Both helpers read request.uiBundle with !!, cast its first part to Customization and its
     * third part to a ValueTriple of labels.
     */
    companion object {
        /**
         * Passes the loaded settings, customization, labels, legal basis texts, controller id,
         * categories and services to FullLayerBuilder and returns its result.
         */
        private fun startLayer(
            settingsHolder: SettingsHolder,
            serviceHolder: ServiceHolder,
            legalBasisHolder: LegalBasisHolder,
            request: ConsentPolicy
        ): LayerResult {
            val holder: ConsentPolicy = serviceHolder.settings
            val serviceData: ServiceData = settingsHolder.settingsState!!
            val uiBundle: ValueTriple = request.uiBundle!!
            val labels = uiBundle.third as ValueTriple
            val legalBasisData: LegalBasisLocalization = legalBasisHolder.legalBasis!!
            val categoryNames = holder.categories
            val controllerId = request.controllerId
            val services = holder.services
            val vendorsList: UsercentricsSettings = serviceData.settings
            return FullLayerBuilder(
                vendorsList,
                uiBundle.first as Customization,
                labels,
                legalBasisData,
                controllerId,
                categoryNames,
                services
            ).build()
        }

        /**
         * Works like startLayer but uses ConsentDataBuilder, and adds a flag taken from the
         * current CCPA data.
         */
        private fun finishLayer(
            ctx: ConsentSdkLoader,
            settingsHolder: SettingsHolder,
            serviceHolder: ServiceHolder,
            legalBasisHolder: LegalBasisHolder,
            request: ConsentPolicy
        ): LayerResult {
            val holder: ConsentPolicy = serviceHolder.settings
            val serviceData: ServiceData = settingsHolder.settingsState!!
            val uiBundle: ValueTriple = request.uiBundle!!
            val labels = uiBundle.third as ValueTriple
            val categoryNames = holder.categories
            // A null c in the current CCPA data counts as false.
            val enabled: Boolean = ctx.ccpaInstance.currentData().c ?: false
            val legalBasisData: LegalBasisLocalization = legalBasisHolder.legalBasis!!
            val controllerId = request.controllerId
            val services = holder.services
            val vendorsList: UsercentricsSettings = serviceData.settings
            return ConsentDataBuilder(
                vendorsList,
                uiBundle.first as Customization,
                labels,
                controllerId,
                categoryNames,
                services,
                enabled,
                legalBasisData
            ).build()
        }
    }
}
