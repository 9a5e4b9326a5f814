/*
 * Lays out the second layer as a vertical stack: the header, a panel that fills the remaining
 * height, and the footer. The footer's tab callback drives the panel. render hands the content,
 * header props and footer props to ConsentCallback, while renderContent fills only the panel.
 * showCookiesDialog lists a service's storage lines in a dialog.
 */
package ui.layer

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import consent.adapter.ConsentCallback
import consent.ui.TabContent
import footers.FooterView
import handlers.ActionHandlers
import handlers.InterLayerTabCoordinator
import headers.HeaderView
import panels.ContentPanelView
import settings.PredefinedUIStorageInformationButtonInfo
import theme.Theme
import ui.footer.FooterProps
import ui.header.HeaderProps

/** The tabs of the second layer and the one opened first. */
class LayerContent(@JvmField val tabIndex: Int, @JvmField val data: List<TabContent>)

/** The second layer: header, the panel with the tabs, footer. */
class LayerView(
    context: Context,
    @JvmField val theme: Theme,
    coordinator: InterLayerTabCoordinator,
    handlers: ActionHandlers
) : LinearLayout(context) {
    @JvmField val headerView = HeaderView(context, coordinator, handlers)
    @JvmField val panel = ContentPanelView(context, theme)
    /**
     * Declared after panel, so panel is already set whenever the footer calls back with a tab
     * index, even during its own construction.
     */
    @JvmField val footerView = FooterView(context, theme) { index -> panel.showTab(index) }

    init {
        orientation = VERTICAL
        addView(headerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // A height of 0 with weight 1 gives the panel all the height left after the wrapped header
        // and footer.
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(footerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun render(content: LayerContent, footer: FooterProps, header: HeaderProps) {
        ConsentCallback(1, this).invoke(content, header, footer)
    }

    fun renderContent(content: LayerContent) {
        panel.bind(content)
    }

    /** The cookie information of a service, one line per stored item. */
    fun showCookiesDialog(info: PredefinedUIStorageInformationButtonInfo) {
        AlertDialog.Builder(context)
            .setTitle(info.content.title)
            .setItems(info.content.content.toTypedArray(), null)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
