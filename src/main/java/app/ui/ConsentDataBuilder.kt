/*
 * Builds the two consent layers from settings, customization, categories and services. It also
 * serves profile work in a second role: choosing a profile version for the device API level,
 * posting diagnostic results and opening assets. Each constructor fills the shared fields with
 * different types, so the methods cast them back and work only with the matching constructor.
 * build needs the settings one, while post and openAssetStream need the executor one. build
 * assembles the first layer from the settings, lets ServiceLayerMapper supply the second layer's
 * data and cards, and packs everything into a LayerResult.
 */
package app.ui

import android.content.res.AssetManager
import android.os.Build
import app.tasks.Customization
import branding.PoweredBy
import ccpa.TcfSettingsData
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import common.ListUtils
import config.CloseButtonStyle
import layers.CcpaStrategy
import model.ButtonType
import seltenia.CardContent
import seltenia.CardList
import seltenia.CardUI
import seltenia.CardUISection
import seltenia.CardUISectionList
import seltenia.CmpSettings
import seltenia.ConsentAction
import seltenia.ControllerIDSettings
import model.HeaderOptions
import seltenia.LabelSet
import seltenia.LabelsHolder
import seltenia.LanguageItem
import model.LanguageSelector
import seltenia.LayerFirstSection
import seltenia.LayerModel
import seltenia.LayerResult
import seltenia.LayerSection
import model.LinkModel
import seltenia.PoweredByLabel
import seltenia.ServiceConsent
import seltenia.CategoryCardContent
import model.ServiceContent
import seltenia.ServiceList
import profiles.DiagnosticResultTask
import profiles.ProfileDiagnostics
import profiles.ProfileVersions
import sections.CategoryGrouper
import sections.LinkType
import text.LabelPair
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executor

class ConsentDataBuilder {

    val controllerId: String

    // Desired profile version bytes, or the labels.
    val labels: Any?

    // Profile file, or the categories.
    val categories: Any?

    // Executor for profile work, or the settings.
    val executor: Any?

    var enabled: Boolean = false

    // Diagnostics callback, or the customization.
    val customization: Any?

    var services: Any? = null

    var translations: Any? = null

    /**
     * Profile-mode constructor: the asset manager is not stored, and services and translations
     * stay null, so build would fail its casts.
     */
    constructor(
        manager: AssetManager,
        executor: Executor,
        appResources: ProfileDiagnostics,
        controllerId: String,
        basePath: File
    ) {
        this.enabled = false
        this.executor = executor
        this.customization = appResources
        this.controllerId = controllerId
        this.categories = basePath

        val sdkVersion = Build.VERSION.SDK_INT
        var desiredVersion: ByteArray? = null
        // API levels above 34 skip the table and get no version; for example 29 gives FOR_API_28,
        // 25 gives FOR_API_24, and 23 falls to else and gives null.
        if (sdkVersion <= 34) {
            desiredVersion = when (sdkVersion) {
                34, 33, 32, 31 -> ProfileVersions.FOR_API_31
                30, 29, 28 -> ProfileVersions.FOR_API_28
                27 -> ProfileVersions.FOR_API_27
                26 -> ProfileVersions.FOR_API_26
                25, 24 -> ProfileVersions.FOR_API_24
                else -> null
            }
        }
        this.labels = desiredVersion
    }

    /**
     * Build-mode constructor: the settings go into executor and the CCPA strategy into labels,
     * matching the casts at the top of build.
     */
    constructor(
        settings: UsercentricsSettings,
        customization: Customization,
        labels: CcpaStrategy,
        controllerId: String,
        categories: List<*>,
        services: List<*>,
        enabled: Boolean,
        translations: LegalBasisLocalization
    ) {
        this.executor = settings
        this.customization = customization
        this.labels = labels
        this.controllerId = controllerId
        this.categories = categories
        this.services = services
        this.enabled = enabled
        this.translations = translations
    }

    /**
     * Needs the profile-mode constructor, since executor must be an Executor; the task, carrying
     * this builder, the code and the payload, is handed to that executor.
     */
    fun post(i: Int, serializable: Serializable) {
        (this.executor as Executor).execute(DiagnosticResultTask(this, i, serializable, 0))
    }

    /**
     * Requires the build-mode constructor and a non-null s on both the builder's settings and the
     * mapper's, since both are read with !!; a null there throws NullPointerException.
     */
    fun build(): LayerResult {
        val settings = executor as UsercentricsSettings
        val ccpaStrategy = labels as CcpaStrategy
        // The strategy's first part is a label pair whose primary and secondary strings become the
        // type and locale of the TCF settings data.
        val labelPair = ccpaStrategy.first as LabelPair
        val type = labelPair.primary as String
        val defaultTCFSettings = settings.s!!
        val locale = labelPair.secondary as String
        val tcfSettings2 = TcfSettingsData(
            type, locale, defaultTCFSettings.f,
            defaultTCFSettings.b
        )

        val labelSet = LabelSet(
            labelPair, ccpaStrategy.second as LabelsHolder, tcfSettings2,
            ccpaStrategy.third as HeaderOptions
        )
        val uiCustomization = customization as Customization
        val uiConfig = UiConfig(settings, uiCustomization, enabled)

        // A missing layout falls back to LayerModel.defaultLayout, and the short description is
        // used only when o is set.
        val layout = defaultTCFSettings.g_2 ?: LayerModel.defaultLayout
        val shortDescription = if (defaultTCFSettings.o) defaultTCFSettings.p else null

        val secondLayerDescription = defaultTCFSettings.n ?: ""
        val firstLayer = settings.v
        // Without a first-layer setting or position, the layer uses UiConfig.defaultPosition.
        val layoutPosition = firstLayer?.b ?: UiConfig.defaultPosition
        val customIconUrl = settings.u?.a
        val settingsLabels = settings.a
        // Links whose model reports empty are dropped, so the list may hold zero, one or two
        // links.
        val list = listOf(
            LinkModel.create(settingsLabels.D, settings.f, LinkType.PRIVACY_POLICY_LINK),
            LinkModel.create(settingsLabels.C_3, settings.e, LinkType.IMPRINT_LINK)
        ).filter { !it.isEmpty() }

        // Null when there is no first-layer setting or style; otherwise it tells whether the style
        // is ICON.
        val isIconColorTheme = firstLayer?.d?.equals(CloseButtonStyle.ICON)
        val layerFirstSection = LayerFirstSection(
            defaultTCFSettings.c,
            shortDescription,
            secondLayerDescription,
            list,
            layoutPosition,
            customIconUrl,
            null,
            isIconColorTheme,
            settingsLabels.h0
        )

        // The label from a is shown only when m is false.
        val drawerConfig = if (!defaultTCFSettings.m) PoweredByLabel(defaultTCFSettings.a, 0) else null
        val poweredByEnabled = settings.l
        PoweredBy(poweredByEnabled)

        val secondLayerAccept = ConsentAction(
            defaultTCFSettings.b, ButtonType.OK, uiConfig.customization.buttonStyles.okButton
        )
        val servicesButtonAction = ConsentAction(
            defaultTCFSettings.f, ButtonType.MANAGE_SETTINGS,
            uiConfig.customization.buttonStyles.manageSettings
        )

        // The fixed attribution text is added only when the settings' l flag is on.
        val showPoweredBy = if (poweredByEnabled)
            PoweredByLabel("Powered by" + ' ' + "Usercentrics Consent Management", 0) else null

        // listOfNotNull drops any button group that ListUtils returns as null, and the extra row
        // becomes an empty list when ListUtils returns null.
        val layerCCPASettings = CmpSettings(
            showPoweredBy,
            drawerConfig,
            uiConfig.enabled,
            listOfNotNull(
                ListUtils.listOfNotNullOrNull(null, null),
                ListUtils.listOfNotNullOrNull(secondLayerAccept),
                ListUtils.listOfNotNullOrNull(null),
                ListUtils.listOfNotNullOrNull(servicesButtonAction)
            ),
            ListUtils.listOfNotNullOrNull(servicesButtonAction, secondLayerAccept, null, null, null)
                ?.let { listOf(it) } ?: emptyList()
        )
        val layerModel = LayerModel(layout, layerFirstSection, layerCCPASettings, emptyList())

        // The mapper gets every build-mode input except the CCPA strategy and supplies all
        // second-layer data read below.
        val mapper = ServiceLayerMapper(
            settings,
            uiCustomization,
            controllerId,
            categories as List<*>,
            services as List<*>,
            enabled,
            translations as LegalBasisLocalization
        )

        val invoke = mapper.usercentricsSettings
        val secondLayerCCPA = invoke.s!!

        // Languages are wrapped and sorted with LanguageItemComparator. The selector appears only
        // when q is false and more than one language exists, with d_2 as the current language. For
        // example, two languages with q false show a selector, while a single language shows none.
        val languageItems = invoke.q.map { LanguageItem(it) }.sortedWith(LanguageItemComparator(0))
        val finalLanguageSelector = if (!secondLayerCCPA.q) {
            if (languageItems.size > 1) LanguageSelector(languageItems, LanguageItem(invoke.d_2)) else null
        } else null

        val shortDescription2 = invoke.u?.a
        val invokeLabels = invoke.a
        val list4 = listOf(
            LinkModel.create(invokeLabels.D, invoke.f, LinkType.PRIVACY_POLICY_LINK),
            LinkModel.create(invokeLabels.C_3, invoke.e, LinkType.IMPRINT_LINK)
        ).filter { !it.isEmpty() }

        // The second-layer header uses ServiceLayerMapper.headerPosition, not the first layer's
        // position.
        val layerList = ServiceList(
            secondLayerCCPA.d, secondLayerCCPA.e, list4, ServiceLayerMapper.headerPosition,
            shortDescription2, finalLanguageSelector
        )

        val secondLayerCancelActions = if (!secondLayerCCPA.m) PoweredByLabel(secondLayerCCPA.a, 0) else null
        val secondLayerPoweredByEnabled = invoke.l
        PoweredBy(secondLayerPoweredByEnabled)

        val secondLayerConfigAction = ConsentAction(
            secondLayerCCPA.b, ButtonType.OK, mapper.customization.buttonStyles.okButton
        )

        val secondLayerShowPoweredBy = if (secondLayerPoweredByEnabled)
            PoweredByLabel("Powered by" + ' ' + "Usercentrics Consent Management", 0) else null

        // Unlike the first layer, the second layer offers only the OK action and has no
        // manage-settings button.
        val secondLayerIAB = CmpSettings(
            secondLayerShowPoweredBy,
            secondLayerCancelActions,
            mapper.enabled,
            listOfNotNull(
                ListUtils.listOfNotNullOrNull(null, null),
                ListUtils.listOfNotNullOrNull(secondLayerConfigAction),
                ListUtils.listOfNotNullOrNull(null),
                ListUtils.listOfNotNullOrNull(null)
            ),
            ListUtils.listOfNotNullOrNull(null, secondLayerConfigAction, null, null, null)
                ?.let { listOf(it) } ?: emptyList()
        )

        val secondLayer = invoke.b
        val categoriesTitle = secondLayer.a
        // Categories are grouped with their services, and each group becomes a card listing every
        // service in it with its mapped consent history.
        val categoryGroups = CategoryGrouper.categoryGroups(mapper.categories, mapper.services)

        val categoryCards = categoryGroups.map { cardItem ->
            val finalVendorList = cardItem.services.map { vendor ->
                val legalBasis = mapper.mapConsents(vendor.consent)
                ServiceContent(vendor, null, null, invoke.B, legalBasis)
            }
            CardUI(cardItem, null, CategoryCardContent(finalVendorList), cardItem.category.label, null)
        }

        val f0HiddenCcpa = LayerSection(
            categoriesTitle,
            CardUISectionList(listOf(CardUISection(null, categoryCards, null)))
        )

        // The services section skips hidden services and ends with a controller-ID block built
        // from the translations and the mapper's controller ID.
        val layer3Items = mapper.services.filter { !it.isHidden }
        val cardListV = layer3Items.map { item ->
            val cardList2 = mapper.mapConsents(item.consent)
            val serviceContent = ServiceContent(item, null, null, invoke.B, cardList2)
            CardUI(item, null, CardContent(serviceContent))
        }

        val movePersonalInfo = ControllerIDSettings(mapper.translations.a.f, mapper.controllerId)
        val cardUISectionList = listOf(CardUISection(null, cardListV, movePersonalInfo))
        val servicesSection = LayerSection(secondLayer.b, CardList(cardUISectionList))

        // The Triple holds the second-layer header, its button settings and the two sections, with
        // categories first and services second.
        return LayerResult(
            uiCustomization, labelSet, layerModel,
            Triple(layerList, secondLayerIAB, listOf(f0HiddenCcpa, servicesSection))
        )
    }

    /**
     * Needs the profile-mode constructor for the diagnostics callback. Returns null when the asset
     * is missing, and if the error message mentions compression, diagnostic 5 is reported first
     * with no payload. Other IOExceptions reach the caller.
     */
    @Throws(IOException::class)
    fun openAssetStream(manager: AssetManager, fileName: String): FileInputStream? {
        return try {
            manager.openFd(fileName).createInputStream()
        } catch (e: FileNotFoundException) {
            val message = e.message ?: ""
            if (message.contains("compressed")) {
                // The asset is stored compressed and cannot be opened as a file descriptor: diagnostic 5.
                (customization as ProfileDiagnostics).onDiagnosticReceived(5, null)
            }
            null
        }
    }

}
