/*
 * Draws the banner's layer in a rounded FrameLayout and turns every decision into a closed dialog.
 * The constructor draws the first layer and tracks CMP_SHOWN. Each button goes through onButton,
 * which tracks an event and then saves the CCPA opt-out, opens the second layer, or hands the
 * button to firstLayerActions. Links open their URL or the second layer on tab 0 or 1.
 * showSecondLayer swaps in a LayerView rendered in the banner's language, and secondLayerTab
 * reports its tab so a rebuild can reopen it. optOut is set while drawing and read on clicks.
 */
package banner

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import buttons.ConsentTypeHolder
import app.activity.ConsentHandler
import com.google.android.material.chip.ChipGroup
import com.sweerney.journeet.R
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import consent.DispatchTask
import consent.adapter.ConsentFacade
import core.ValueHolder
import browser.openUrl
import mediator.ConsentManager
import mediator.ToggleMediator
import model.ButtonType
import model.LinkAction
import model.LinkModel
import results.toResult
import sdk.ConsentUi
import theme.Theme
import ui.layer.LayerView
import java.util.Locale

/**
 * The banner's layer: the first layer (title, message, links, buttons), or, after More or the
 * manage link, the second layer with its tabs. A decision closes the dialog with its result.
 */
class ConsentView(
    private val activity: AppCompatActivity,
    private val theme: Theme,
    private val radius: Float,
    private val model: LayerModel
) : FrameLayout(activity) {

    /**
     * The facade gives the controller id, the stored CCPA choice, the language settings and event
     * tracking to both layers.
     */
    private val facade = model.sdkHolder.first as ConsentFacade
    /**
     * Its uiHolder supplies the second layer's view data and the language-change delegate, and
     * both are read when they are used, not kept here.
     */
    private val ui = (model.handler.delegate as ValueHolder).third as ConsentUi
    /**
     * One manager is shared by the first layer's actions, the second layer's controller and its
     * coordinator, so both layers save decisions through it.
     */
    private val consentManager = ConsentManager(facade, facade.controllerId)
    /**
     * The card padding, in pixels, pads the column, becomes a quarter-padding margin around each
     * button and is the end padding of each link.
     */
    private val padding = resources.getDimensionPixelSize(R.dimen.uc_card_padding)
    /**
     * This stays null unless the footer has an opt-out toggle; while it is set, OK saves the
     * switch's value instead of going to firstLayerActions.
     */
    private var optOut: UCToggle? = null

    /**
     * Properties run in declaration order, so firstLayerActions is still unset while this block
     * runs; it is only read on clicks, after construction.
     */
    init {
        // The layer keeps the rounded corners of the card it is drawn on.
        outlineProvider = object : android.view.ViewOutlineProvider() {
            override fun getOutline(view: View, outline: android.graphics.Outline) {
                // The rectangle is built from the view's size at the time of the call, so the
                // rounding follows the layer as it is resized.
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without clipping, children would draw over the rounded corners that the outline defines.
        clipToOutline = true
        showFirstLayer()
        // The event is tracked once for each ConsentView, because the first layer is drawn only
        // from this block.
        facade.trackEvent(AnalyticsEventType.CMP_SHOWN)
    }

    private fun showFirstLayer() {
        removeAllViews()
        val firstLayer = model.firstLayer
        val column = LinearLayout(context)
        // The scroll view (id ucBannerScroll) and the column's vertical orientation.
        val scroll = DispatchTask(context, 8, column).invoke() as NestedScrollView
        column.setPadding(padding, padding, padding, padding)

        val header = firstLayer.header
        // The title is bold and uses the theme's title size; the message below it uses the body
        // size.
        column.addView(text(header.title, theme.fonts.sizes.title, true))
        val message = UCTextView(context)
        // Links inside the HTML message take the theme's link colour and open through openUrl.
        message.setHtmlText(header.contentDescription, theme.colors.link) { url -> activity.openUrl(url) }
        // Link spans only react to taps when the TextView has a link movement method.
        message.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        styleText(message, theme.fonts.sizes.body, false)
        column.addView(message)

        // The links wrap onto further lines rather than squeeze one.
        val links = ChipGroup(context)
        links.setChipSpacing(0)
        // Only LinkModel entries are drawn; any other kind of header link is skipped.
        header.links.filterIsInstance<LinkModel>().forEach { link -> links.addView(linkView(link)) }
        column.addView(links)

        // The CCPA layer's opt-out switch shows the stored choice; OK saves it.
        optOut = firstLayer.footer.optOutToggle?.let { toggle ->
            val row = LinearLayout(context)
            // With width 0 and weight 1, the label takes all the width the switch leaves, and -2
            // gives it its wrapped height.
            row.addView(text(toggle.label, theme.fonts.sizes.body, false), LinearLayout.LayoutParams(0, -2, 1f))
            val switch = UCToggle(context)
            // The comparison with true leaves the switch off when the stored value is false or
            // null.
            switch.isChecked = facade.application.ccpaDataSource.currentData().c == true
            row.addView(switch)
            column.addView(row)
            // The switch becomes optOut, so OK reads whatever the user last set it to.
            switch
        }

        // Landscape uses its own button arrangement; the chosen rows are styled with the theme by
        // DispatchTask case 6.
        val rows = if (model.isLandscape) firstLayer.footer.landscapeButtons else firstLayer.footer.buttons
        (DispatchTask(rows, 6, theme).invoke() as List<List<ConsentTypeHolder>>).forEach { row ->
            column.addView(buttonRow(row, layers.LayerType.FIRST_LAYER))
        }

        scroll.addView(column)
        // The scroll view wraps its content, so a short first layer keeps the card small.
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** The tab the second layer shows, null while the first layer shows. */
    val secondLayerTab: Int?
        get() = (getChildAt(0) as? LayerView)?.panel?.shownTab

    /** Replaces the first layer with the second layer, opened on the given tab. */
    fun showSecondLayer(tabIndex: Int) {
        // Reading the view data at call time means that, after a language reload replaces the
        // uiHolder, the new data is drawn.
        val layer = ui.uiHolder.viewData.layer
        val second = layer.secondLayer
        // The second layer reads the app's strings in the banner's language.
        val config = Configuration(resources.configuration)
        // forLanguageTag expects hyphens, so a setting like pt_BR is passed as pt-BR.
        config.setLocale(Locale.forLanguageTag(facade.application.languageSettings.language.replace('_', '-')))
        // The wrapper keeps the activity's theme but overrides its configuration, and the labels,
        // details and LayerView are all built from it.
        val localized = ContextThemeWrapper(activity, activity.theme).apply { applyOverrideConfiguration(config) }
        // Service cards come from the builder with their details as ServiceCardContent; the
        // second layer shows them as PredefinedUISingleServiceCardContent.
        val tabs = second.third.map { tab ->
            val holder = tab.content
            // Only card lists are rewritten; tabs with any other content are passed through
            // unchanged.
            if (holder is seltenia.CardList) {
                tab.copy(content = seltenia.CardList(holder.cardUISections.map { section ->
                    section.copy(cards = section.cards.map { card ->
                        val content = card.content
                        // The details open with the service's description, so the card doesn't repeat it under its title.
                        if (content is seltenia.ServiceCardContent) {
                            // copy keeps every other field of the card, and the details are built
                            // from the localized context.
                            card.copy(shortDescription = null, content = settings.PredefinedUISingleServiceCardContent(settings.PredefinedUIServiceDetails.from(localized, content.details)))
                        } else {
                            card
                        }
                    })
                }))
            } else {
                tab
            }
        }
        // The header data in second.first is used twice: here, and for the legal links given to
        // the controller.
        val layerSettings = mediator.SecondLayerSettings(mediator.SecondLayerHeader(second.first, false), second.second, tabs)
        val labels = settings.Labels.from(localized, layer.content)
        // A language picked in the second layer goes to changeLanguage and from there to the
        // handler's delegate.
        val actionHandlers = handlers.ActionHandlers { language -> changeLanguage(language) }
        // The coordinator's callback is close, so a decision made in the second layer closes the
        // dialog the same way a first-layer decision does.
        val coordinator = handlers.InterLayerTabCoordinator(activity, consentManager, facade.controllerId) { response -> close(response) }
        val layerController = consent.ui.ConsentLayerController(
            activity,
            ToggleMediator(),
            consentManager,
            actionHandlers,
            layerSettings,
            facade.controllerId,
            controller.ControllerSettings(tabIndex, null),
            labels,
            theme,
            model.position == sdk.FullLayout,
            coordinator,
            legal.Links(second.first.links.filterIsInstance<LinkModel>())
        )
        // The controller and the LayerView share the coordinator and action handlers, so tab
        // switches and language changes reach both.
        val layerView = LayerView(localized, theme, coordinator, actionHandlers)
        layerController.layerView = layerView
        // The controller is given the view before renderLayer, so it holds the same view it draws
        // into.
        layerController.renderLayer(layerView)
        // The first layer is removed only after rendering, and the LayerView becomes child 0, the
        // child that secondLayerTab inspects.
        removeAllViews()
        addView(layerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The delegate must be a function taking the language code; the cast fails at the call for any
     * other type.
     */
    private fun changeLanguage(language: String) {
        @Suppress("UNCHECKED_CAST")
        (ui.uiHolder.handler.delegate as (String) -> Unit).invoke(language)
    }

    /**
     * Every decision ends here: ConsentHandler works on the dialog's state, which holds the
     * onDismiss callback stored by ConsentDialog.show.
     */
    private fun close(response: PredefinedUIResponse) {
        ConsentHandler(model.dialog.state).dismissDialog(DismissReason(response))
    }

    // What the first layer's buttons do (DispatchTask case 16). It has no toggles of its own, so
    // OK and save keep the stored choices.
    private val firstLayerActions = firstlayer.FullLayerBuilder(
        consentManager,
        { response -> if (response != null) close(response) },
        { emptyList() },
        null,
        { close(consentManager.saveDecisions(layers.LayerType.FIRST_LAYER, emptyList()).toResult()) },
        legacy.ServiceHolder()
    )

    private fun onButton(holder: ConsentTypeHolder, layer: layers.LayerType) {
        val optOut = optOut
        // When the opt-out switch exists, OK tracks one save event, applies the switch's value and
        // closes with a granular decision, returning before the when, so no second event is
        // tracked.
        if (holder.type == ButtonType.OK && optOut != null) {
            facade.trackEvent(AnalyticsEventType.SAVE_FIRST_LAYER)
            val consents = facade.applyCcpaConsent(optOut.isChecked)
            return close(mediator.ConsentDecision(interaction.UserInteraction.GRANULAR, consents, facade.controllerId, layer).toResult())
        }
        when (holder.type) {
            ButtonType.ACCEPT_ALL ->
                facade.trackEvent(if (layer == layers.LayerType.FIRST_LAYER) AnalyticsEventType.ACCEPT_ALL_FIRST_LAYER else AnalyticsEventType.ACCEPT_ALL_SECOND_LAYER)
            ButtonType.DENY_ALL ->
                facade.trackEvent(if (layer == layers.LayerType.FIRST_LAYER) AnalyticsEventType.DENY_ALL_FIRST_LAYER else AnalyticsEventType.DENY_ALL_SECOND_LAYER)
            ButtonType.OK, ButtonType.SAVE_SETTINGS ->
                facade.trackEvent(if (layer == layers.LayerType.FIRST_LAYER) AnalyticsEventType.SAVE_FIRST_LAYER else AnalyticsEventType.SAVE_SECOND_LAYER)
            // More opens the second layer here rather than deciding.
            ButtonType.MANAGE_SETTINGS -> return showSecondLayer(0)
        }
        // Every other button reaches this line, including OK when there is no opt-out switch; for
        // example, Deny all on the first layer tracks DENY_ALL_FIRST_LAYER and then runs here.
        DispatchTask(firstLayerActions, 16, holder).invoke()
    }

    /**
     * Each button gets width 0 and weight 1, so the buttons in a row share its width equally; with
     * a padding of 16 px, each margin is 4 px.
     */
    private fun buttonRow(row: List<ConsentTypeHolder>, layer: layers.LayerType): View {
        val line = LinearLayout(context)
        line.orientation = LinearLayout.HORIZONTAL
        row.forEach { holder ->
            val button = holder.button(context, theme)
            // The listener captures both the holder and the layer, so the layer's event names are
            // picked at click time.
            button.setOnClickListener { onButton(holder, layer) }
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            params.setMargins(padding / 4, padding / 4, padding / 4, padding / 4)
            line.addView(button, params)
        }
        return line
    }

    private fun linkView(link: LinkModel): View {
        val view = app.consent.ui.ConsentLinkView(context)
        // The row shows content and a tap runs payload (click case 6).
        view.bind(app.game.DatabaseSession(null, null).apply { content = link.label; payload = {
            val url = link.url
            when {
                // A non-blank URL wins over the link's action; with no URL, only the manage and
                // vendor-list actions do anything, and any other link does nothing.
                !url.isNullOrBlank() -> {
                    facade.trackEvent(
                        when (link.type) {
                            seltenia.LinkType.PRIVACY_POLICY_LINK -> AnalyticsEventType.PRIVACY_POLICY_LINK
                            seltenia.LinkType.IMPRINT_LINK -> AnalyticsEventType.IMPRINT_LINK
                            seltenia.LinkType.MORE_INFORMATION_LINK -> AnalyticsEventType.MORE_INFORMATION_LINK
                        }
                    )
                    activity.openUrl(url)
                }
                // Manage settings opens the second layer on its first tab, and the vendor list
                // opens it on the second tab.
                link.action == LinkAction.MANAGE_SETTINGS -> showSecondLayer(0)
                link.action == LinkAction.VENDOR_LIST -> showSecondLayer(1)
            }
        } })
        view.applyTheme(theme)
        // With no start padding, the first link lines up with the text above, while the end
        // padding separates one link from the next.
        view.setPadding(0, view.paddingTop, padding, view.paddingBottom)
        return view
    }

    private fun text(value: String, size: Float, bold: Boolean): UCTextView {
        val view = UCTextView(context)
        view.text = value
        styleText(view, size, bold)
        view.gravity = Gravity.START
        return view
    }

    private fun styleText(view: UCTextView, size: Float, bold: Boolean) {
        view.typeface = if (bold) theme.fonts.fontBold else theme.fonts.font
        view.textSize = size
        // When the theme gives no text colour, the UCTextView keeps its own default colour.
        theme.colors.text?.let { view.setTextColor(it) }
    }
}
