package footers

import android.content.Context
import android.widget.LinearLayout
import app.consent.ui.MultiClickListener
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerDependencies
import components.ButtonType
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
) : LinearLayout(context) {
    private val padding = lazy(app.consent2.DeferredFactory(16, this))

    init {
        orientation = VERTICAL
    }

    fun bind(props: FooterProps) {
        removeAllViews()
        val inset = padding.value as Int
        setPadding(inset, inset / 2, inset, inset / 2)

        val links = LinearLayout(context)
        links.orientation = HORIZONTAL
        val handler = HtmlLinkHandler(UCSecondLayerDependencies(CcpaStrategy(context)), "", onNavigate)
        props.links.links.forEach { link ->
            val view = UCTextView(context)
            view.text = link.label
            theme.colors.link?.let { view.setTextColor(it) }
            view.setPadding(0, inset / 4, inset, inset / 4)
            view.setOnClickListener(
                MultiClickListener(handler, 3, ConsentLink(link.label, link.url, ConsentLinkType.URL, HeaderView.linkEvent(link.type)))
            )
            links.addView(view)
        }
        addView(links)

        props.settings.buttons.forEach { row ->
            val line = LinearLayout(context)
            line.orientation = HORIZONTAL
            row.forEach { action ->
                val type = when (action.type) {
                    model.ButtonType.ACCEPT_ALL -> ButtonType.AcceptAll
                    model.ButtonType.DENY_ALL -> ButtonType.RejectAll
                    model.ButtonType.OK, model.ButtonType.SAVE_SETTINGS -> ButtonType.Save
                    model.ButtonType.MANAGE_SETTINGS -> ButtonType.ReadMore
                }
                val style = when (type) {
                    ButtonType.AcceptAll -> theme.buttons.accept
                    ButtonType.RejectAll -> theme.buttons.deny
                    else -> theme.buttons.save
                }
                val button = UCButton(context)
                button.text = action.label
                button.isAllCaps = false
                val background = android.graphics.drawable.GradientDrawable()
                background.cornerRadius = app.consent.ui.ViewUtils.dpToPx(style.cornerRadius ?: theme.cornerRadius, context)
                background.setColor(style.background ?: theme.colors.primary)
                button.background = background
                button.setTextColor(style.text ?: android.graphics.Color.WHITE)
                button.typeface = theme.fonts.fontBold
                button.setOnClickListener { props.controller.handleButtonAction(type) }
                val params = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                params.setMargins(inset / 4, inset / 4, inset / 4, inset / 4)
                line.addView(button, params)
            }
            addView(line)
        }
    }
}
