/*
 * Renders the second layer's footer from FooterProps as a horizontal row of link texts followed by
 * one horizontal row per button group. bind rebuilds everything on each call. It routes footer
 * button types to the controller through the view model, while each button's own click runs a
 * dispatch task. One lazily computed padding value sizes the footer, the links and the button
 * margins.
 */
package footers

import android.content.Context
import android.widget.LinearLayout
import app.consent.ui.MultiClickListener
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooter
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooterViewModel
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerDependencies
import buttons.ConsentTypeHolder
import components.ButtonType
import consent.DispatchTask
import headers.HeaderView
import links.HtmlLinkHandler
import seltenia.ConsentLink
import seltenia.ConsentLinkType
import strategy.CcpaStrategy
import theme.Theme
import ui.footer.FooterProps

/** The second layer's footer: the legal links and the button rows; a tab link opens its tab. */
class FooterView(
    context: Context,
    private val theme: Theme,
    private val onNavigate: (Int) -> Unit
) : UCSecondLayerFooter(context) {
    private val padding = lazy(app.consent.DeferredFactory(16, this))

    fun bind(props: FooterProps) {
        // Children are cleared first so that a second bind replaces the footer instead of adding
        // to it.
        removeAllViews()
        val inset = padding.value as Int
        // Top and bottom get half the inset: an inset of 16 gives 8 above and 8 below.
        setPadding(inset, inset / 2, inset, inset / 2)

        val links = LinearLayout(context)
        links.orientation = HORIZONTAL
        val handler = HtmlLinkHandler(UCSecondLayerDependencies(CcpaStrategy(context)), "", onNavigate)
        props.links.links.forEach { link ->
            val view = UCTextView(context)
            view.text = link.label
            theme.colors.link?.let { view.setTextColor(it) }
            // Links keep a quarter inset above and below and a full inset to their right.
            view.setPadding(0, inset / 4, inset, inset / 4)
            view.setOnClickListener(
                MultiClickListener(handler, 3, ConsentLink(link.label, link.url, ConsentLinkType.URL, HeaderView.linkEvent(link.type)))
            )
            links.addView(view)
        }
        addView(links)

        // The footer's clicks reach the controller through its view model; "more" does nothing here.
        viewModel = UCSecondLayerFooterViewModel { type ->
            props.controller.handleButtonAction(
                when (type) {
                    model.ButtonType.ACCEPT_ALL -> ButtonType.AcceptAll
                    model.ButtonType.DENY_ALL -> ButtonType.RejectAll
                    // The when has no else branch, so these cases must cover every
                    // model.ButtonType; OK and save-settings both map to Save.
                    model.ButtonType.OK, model.ButtonType.SAVE_SETTINGS -> ButtonType.Save
                    model.ButtonType.MANAGE_SETTINGS -> ButtonType.ReadMore
                }
            )
        }
        (DispatchTask(props.settings.buttons, 6, theme).invoke() as List<List<ConsentTypeHolder>>).forEach { row ->
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            row.forEach { holder ->
                val button = holder.button(context, theme)
                button.setOnClickListener { DispatchTask(this, 20, holder).invoke() }
                // Zero width with weight 1 gives each button an equal share, so three buttons each
                // take a third of the row.
                val params = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                params.setMargins(inset / 4, inset / 4, inset / 4, inset / 4)
                line.addView(button, params)
            }
            addView(line)
        }
    }
}
