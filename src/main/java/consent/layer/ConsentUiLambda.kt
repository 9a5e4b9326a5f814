/*
 * Implements one callable that acts as five callbacks, picked by selector, with untyped captures
 * cast inside each branch. Selector 0 posts a dispatch result through the loader's dispatcher.
 * Selector 3 turns ViewData and a builder into a MutableConsentHolder. Selector 2 resolves and
 * stores the layout variant and wraps that holder in a ServiceHolderUi. Selector 1 builds or
 * reuses the ConsentUi and lays out the consent view. Any other selector copies vendor-list
 * declarations into a UCID. Each branch's output type is the next one's input, so the callback
 * captures can chain them.
 */
package consent.layer

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import banner.ConsentView
import banner.LayerModel
import builder.ConsentBuilder
import color.ColorUtils
import com.usercentrics.tcf.core.model.gvl.Declarations
import config.Variant
import core.ValueHolder
import app.activity.ConsentHandler
import host.HostActivity
import lambdas.ConsentLambda
import layout.ConsentPosition
import app.logging.ConsoleLogger
import popup.ViewLambda
import seltenia.MutableConsentHolder
import seltenia.ServiceHolderUi
import seltenia.UiDependencies
import sdk.ButtonPosition
import consent.adapter.ConsentFacade
import sdk.ConsentSdk
import sdk.ConsentUi
import sdk.FullLayout
import sdk.LanguageUpdater
import sdk.PopupLayout
import sdk.SheetLayout
import sdk.UiOptions
import settings.ConsentResult
import seltenia.ConsentSettings
import settings.CustomizationColor
import settings.FontCustomization
import seltenia.LayerResult
import seltenia.SelteNiaHeader
import tcf.TcfSettingsData
import seltenia.UiCoreDependencies
import storage.DeviceStorageImpl
import theme.ButtonStyle
import theme.ButtonTheme
import seltenia.ButtonsConfig
import theme.FontConfig
import theme.ShapeStyle
import theme.TextSizes
import theme.Theme
import vendorlist.UCID
import viewdata.ViewData
import app.consent.ui.ViewUtils
import kotlin.math.roundToLong

/**
 * The three captures change meaning with selector, and each branch casts them, so a capture stored
 * under the wrong selector fails with a ClassCastException when invoked.
 */
class ConsentUiLambda(
    val firstCapture: Any?,
    val secondCapture: Any?,
    val thirdCapture: Any?,
    val selector: Int,
) : ConsentLambda(1), Function1<Any?, Unit> {

    /**
     * p1 is the value delivered by the caller; results leave only through captured callbacks, the
     * dispatcher or mutated captures, never through a return value.
     */
    override fun invoke(p1: Any?) {
        val third = thirdCapture
        val first = firstCapture
        val second = secondCapture
        when (selector) {
            0 -> {
                val obj = first as ConsentSdkLoader
                // The ConsentCallback is posted through the dispatcher rather than run inline,
                // carrying the callback, settings, loader and LayerResult together.
                obj.dispatcher.post(ConsentCallback(second as (Any?) -> Unit, third as ConsentSettings, obj, p1 as LayerResult, 0))
            }
            1 -> {
                val holderUi = p1 as ServiceHolderUi
                var buttonPosition = first as ConsentPosition?
                // Without an explicit layout, derive it from the layer settings
                if (buttonPosition == null) {
                    // The layout ordinal maps in declaration order, e.g. ordinal 2 gives a popup
                    // anchored at BOTTOM and 3 one anchored at CENTER; an unknown ordinal throws.
                    buttonPosition = when (holderUi.uiHolder.viewData.layer.layoutSettings.layout.ordinal) {
                        0 -> SheetLayout
                        1 -> FullLayout
                        2 -> PopupLayout(ButtonPosition.BOTTOM)
                        3 -> PopupLayout(ButtonPosition.CENTER)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                var setSelteNia = second as ValueHolder
                // Only the sheet counts as a bottom layout; both popup positions and the full
                // layout pass false to ConsentUi.
                val isBottomLayout = buttonPosition == SheetLayout
                val consentViewWrapper = setSelteNia.third
                // The ValueHolder's third slot caches the ConsentUi, so the theme below is built
                // only on the first call and later calls reuse the cached UI.
                var wrapper = consentViewWrapper as ConsentUi?
                if (wrapper == null) {
                    val uiHolder = holderUi.uiHolder
                    val selteNia = uiHolder.viewData.layer.content.ariaLabels as SelteNiaHeader

                    // When dependencies are null the UiDependencies globals are left as they were,
                    // so values from an earlier call stay in effect.
                    holderUi.dependencies?.let {
                        val consoleLogger1 = ConsoleLogger(it.logLevel)
                        val facadeInstance1 = (third as ConsentSdk) as ConsentFacade
                        val a11yHandlerUsercentrics = ConsentHandler().apply { delegate = facadeInstance1 }
                        // These assignments write shared static state that every later UI built in
                        // this process reads.
                        UiDependencies.logger = consoleLogger1

                        UiDependencies.cookieInformationService = it.cookieInformationService

                        UiDependencies.analyticsManager = a11yHandlerUsercentrics
                        UiDependencies.ariaLabels = selteNia
                    }
                    val customization = uiHolder.viewData.layer.customization
                    val colors = customization.color as CustomizationColor
                    val windowBackgroundColor = colors.text

                    // The four text colors come from the a to d fields of the text color group,
                    // parsed in that order for ShapeStyle.
                    val textColor = ColorUtils.parseHexColor(windowBackgroundColor.a)
                    val textColor2 = ColorUtils.parseHexColor(windowBackgroundColor.b)
                    val textColor3 = ColorUtils.parseHexColor(windowBackgroundColor.c)
                    val textColor4 = ColorUtils.parseHexColor(windowBackgroundColor.d)

                    val bgColor = ColorUtils.parseHexColor(colors.layerBackground)

                    val primaryButtonColor = ColorUtils.parseHexColor(colors.layerBackgroundSecondary)

                    val secondaryButtonColor = ColorUtils.parseHexColor(colors.link)

                    val tabColor = ColorUtils.parseHexColor(colors.tab)

                    // Prefix the overlay color with its opacity as a two-digit alpha channel
                    val overlay = colors.overlay
                    // A blank overlay yields an empty string. Otherwise opacity 0.5 gives 127.5,
                    // rounded to 128, hex "80"; with overlay "#000000" the result is "80000000".
                    // Opacity 0.02 gives 5, padded to "05".
                    val hex8 = if (overlay.isBlank()) {
                        ""
                    } else {
                        var hex8Str = java.lang.Long.toHexString((colors.overlayOpacity * 255).roundToLong())
                        if (hex8Str.length == 1) {
                            hex8Str = "0" + hex8Str
                        }
                        if (overlay[0] == '#') {
                            hex8Str + overlay.substring(1)
                        } else {
                            hex8Str + overlay
                        }
                    }

                    // The primary color must parse to a non-null value, otherwise the !! throws
                    // and no UI is built.
                    val shaped = ShapeStyle(
                        textColor,
                        textColor2,
                        textColor3,
                        textColor4,
                        bgColor,
                        primaryButtonColor,
                        secondaryButtonColor,
                        tabColor,
                        ColorUtils.parseHexColor(hex8),
                        ColorUtils.parseHexColor(colors.primary)!!
                    )

                    val typography = customization.font as FontCustomization
                    val fontSize = typography.size
                    // A font size of 14 yields the sizes 16, 14, 12 and 10, largest first.
                    val fonts = FontConfig(
                        Typeface.DEFAULT,
                        Typeface.DEFAULT_BOLD,
                        TextSizes(
                            fontSize + 2f,
                            fontSize,
                            fontSize - 2f,
                            fontSize - 4
                        )
                    )

                    val button = colors.toggles
                    // If any toggle color is not a String or fails to parse to non-null, the
                    // exception is swallowed and Theme gets null toggle colors instead of a
                    // partial set.
                    val customButtons = kotlin.runCatching<ButtonsConfig> {
                        ButtonsConfig(
                            ColorUtils.parseHexColor(button.activeBackground as String)!!,
                            ColorUtils.parseHexColor(button.inactiveBackground as String)!!,
                            ColorUtils.parseHexColor(button.disabledBackground as String)!!,
                            ColorUtils.parseHexColor(button.activeIcon as String)!!,
                            ColorUtils.parseHexColor(button.inactiveIcon as String)!!,
                            ColorUtils.parseHexColor(button.disabledIcon as String)!!,
                        )
                    }.getOrNull()

                    val buttons = ButtonTheme(
                        ButtonStyle.from(colors.acceptButton),
                        ButtonStyle.from(colors.denyButton),
                        ButtonStyle.from(colors.okButton),
                        ButtonStyle.from(colors.manageButton),
                        ButtonStyle.from(colors.saveButton),
                    )

                    val theme = Theme(shaped, fonts, customButtons, buttons, customization.borderRadius)
                    val adapter = ConsentHandler(setSelteNia)
                    val context1 = setSelteNia.first as Context

                    val ui = ConsentUi(context1, theme, isBottomLayout, adapter, uiHolder)
                    // Stored before rendering so the next call with the same holder skips
                    // construction even if rendering below fails.
                    setSelteNia.third = ui
                    wrapper = ui
                }
                val settingsData = wrapper.uiHolder
                val loadData = settingsData.viewData

                val consentPolicy = loadData.layer
                val legalBasisList = consentPolicy.layoutSettings
                val h2 = consentPolicy.content.tcfData as TcfSettingsData

                // The cached UI must have a parent holder here; a null one throws before any
                // layout work.
                val dialogShown = wrapper.parentHolder!!

                // Both values are read through their value properties and cast, so their types
                // come from ConsentUi and are not checked at compile time.
                val sendDialogShownDoNotSell = wrapper.isLandscape.value as Boolean
                val toggleIconSwitch = wrapper.options.value as UiOptions
                val hasDescriptionEnum = loadData.layer.content.ariaLabels as SelteNiaHeader
                val consentPolicy1 = wrapper.theme
                val showDialogAfterSec = wrapper.handler
                val formattedConsentString = settingsData.sdkHolder
                // The model takes the position resolved on this call, so a reused ConsentUi can
                // still render with a different layout.
                val model = LayerModel(
                    buttonPosition,
                    legalBasisList,
                    formattedConsentString,
                    h2,
                    consentPolicy1,
                    toggleIconSwitch,
                    showDialogAfterSec,
                    dialogShown,
                    sendDialogShownDoNotSell,
                    hasDescriptionEnum
                )

                val presenterWrapper = wrapper.container
                // Without a container nothing is rendered, though the ConsentUi stays cached for a
                // later call.
                if (presenterWrapper != null) {
                    val colors1 = presenterWrapper.theme
                    val radius = colors1.cornerRadius
                    val contextPresenter1 = presenterWrapper.ownerContext
                    // The corner radius is converted from dp to pixels once and shared by the
                    // drawable and the ConsentView.
                    val radiusDp = ViewUtils.dpToPx(radius, contextPresenter1)
                    val bgColor1 = colors1.colors.layerBackground
                    val containerView = presenterWrapper.contentView
                    if (buttonPosition is SheetLayout) {
                        // The tag records the gravity the container is laid out with: bottom here,
                        // the popup's own gravity below, and -1 for the full layout.
                        presenterWrapper.tag = 80
                        val drawable = GradientDrawable()
                        // Only the top corners are rounded
                        drawable.cornerRadii = listOf(radiusDp, radiusDp, radiusDp, radiusDp, 0f, 0f, 0f, 0f).toFloatArray()
                        if (bgColor1 != null) drawable.setColor(bgColor1.toInt())
                        containerView.background = drawable
                        // Full width, content height, bottom gravity; the 24 dp top margin keeps a
                        // tall sheet from reaching the top edge.
                        val params = FrameLayout.LayoutParams(-1, -2, 80)
                        params.setMargins(0, ViewUtils.dpToPxInt(contextPresenter1, 24), 0, 0)
                        containerView.layoutParams = params
                    } else if (buttonPosition is PopupLayout) {
                        val popup = buttonPosition
                        val drawable = GradientDrawable()
                        drawable.cornerRadius = radiusDp
                        if (bgColor1 != null) drawable.setColor(bgColor1.toInt())
                        containerView.background = drawable

                        // BOTTOM maps to bottom gravity and CENTER to centered gravity; any other
                        // position throws.
                        val gravity2 = when (popup.position.ordinal) {
                            0 -> 80
                            1 -> 17
                            else -> throw NoWhenBranchMatchedException()
                        }
                        presenterWrapper.tag = gravity2
                        val params = FrameLayout.LayoutParams(-1, -2, gravity2)
                        // The default margin is lazy, so it is computed at most once and only when
                        // a margin is missing.
                        val defaultMargin = lazy(ViewLambda(7, presenterWrapper))
                        val horizontalMargin1 = popup.horizontalMargin?.let { ViewUtils.dpToPx(it, contextPresenter1).toInt() }
                            ?: (defaultMargin.value as Number).toInt()
                        val topMargin1 = popup.verticalMargin?.let { ViewUtils.dpToPx(it, contextPresenter1).toInt() }
                            ?: (defaultMargin.value as Number).toInt()
                        // The horizontal margin is used on both sides and the vertical one on top
                        // and bottom, so the popup stays centered on its axis.
                        params.setMargins(horizontalMargin1, topMargin1, horizontalMargin1, topMargin1)
                        containerView.layoutParams = params
                    } else if (buttonPosition is FullLayout) {
                        presenterWrapper.tag = -1
                        if (bgColor1 != null) containerView.setBackgroundColor(bgColor1.toInt())
                        // Fills the parent in both directions with a flat background and no
                        // rounded drawable.
                        containerView.layoutParams = FrameLayout.LayoutParams(-1, -1)
                    }
                    // Clearing first keeps exactly one ConsentView in the container when this runs
                    // again.
                    containerView.removeAllViews()
                    containerView.addView(
                        ConsentView(
                            contextPresenter1 as HostActivity,
                            colors1,
                            radiusDp,
                            model
                        )
                    )
                }
            }
            2 -> {
                val wrapper = p1 as MutableConsentHolder
                val loadData = wrapper.viewData.layer
                val facadeInstance = first as ConsentFacade
                // An explicit variant from the constructor wins; only a null one falls back to the
                // layer's layout.
                var resultEnum = third as ConsentResult?
                if (resultEnum == null) {
                    val policy = loadData.layoutSettings.layout
                    // The same ordinal order as selector 1: 0 sheet, 1 full, 2 popup bottom, 3
                    // popup center.
                    resultEnum = when (policy.ordinal) {
                        1 -> ConsentResult.FULL
                        0 -> ConsentResult.SHEET
                        2 -> ConsentResult.POPUP_BOTTOM
                        3 -> ConsentResult.POPUP_CENTER
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                (facadeInstance.application.settingsProvider.value as DeviceStorageImpl).store.putString("ui_variant", resultEnum.name)
                val callbackWrapper = UiCoreDependencies(facadeInstance.options.e, facadeInstance.application)
                // Wraps the holder with core dependencies built from the facade, producing the
                // ServiceHolderUi that selector 1 expects as p1.
                val consentWrapper = ServiceHolderUi(wrapper, callbackWrapper)
                (second as (Any) -> Unit).invoke(consentWrapper)
            }
            3 -> {
                val data = p1 as ViewData
                val builder = third as ConsentBuilder
                val facadeInstance = builder.sdk as ConsentSdk
                val customerId = builder.settingsId as String
                // The ValueHolder starts with the facade, variant and settings id; selector 1
                // later uses its third slot to cache the ConsentUi.
                val sdkLoader = ValueHolder(facadeInstance as ConsentFacade, builder.variant as Variant, customerId)
                val languageUpdater = LanguageUpdater(0, builder)
                val adapter = ConsentHandler()
                // Delegating to a LanguageUpdater lets this handler forward language changes to
                // the builder that created the UI.
                adapter.delegate = languageUpdater
                val context2 = first as Context
                val uiLambdaCallback = MutableConsentHolder(context2, data, sdkLoader, adapter)
                (second as (Any) -> Unit).invoke(uiLambdaCallback)
            }
            else -> {
                val vendor = p1 as Declarations
                val consentString = second as String
                val appData = first as UCID
                // All six declaration groups and the consent string are written onto the shared
                // UCID before the completion runs, so the completion sees fully updated data.
                appData.consentString = consentString
                appData.purposes = vendor.a
                appData.specialPurposes = vendor.b
                appData.features = vendor.c
                appData.specialFeatures = vendor.d
                appData.stacks = vendor.e
                appData.dataCategories = vendor.f
                (third as Function0<Unit>).invoke()
            }
        }
    }

    /**
     * Selector 1: no explicit position, so the layout always comes from the layer settings; the
     * facade is used for the dependency setup.
     */
    constructor(sdkHolder: ValueHolder, facade: ConsentFacade) : this(null, sdkHolder, facade, 1)

    /**
     * Selector 3: the context is first and the next-stage callback second, matching the casts in
     * that branch.
     */
    constructor(callback: ConsentUiLambda, context: Context, builder: ConsentBuilder) : this(context, callback, builder, 3)

    /**
     * Selector 2: a null variant makes the branch derive one from the layer layout.
     */
    constructor(facade: ConsentFacade, variant: ConsentResult?, callback: ConsentUiLambda) : this(facade, callback, variant, 2)

}
