package links

import android.content.Context
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerDependencies
import browser.openUrl
import strategy.CcpaStrategy

/**
 * The links of a text: links in the text open in the browser, tab links go to their tab through
 * onNavigate. dependencies.strategy holds the context links are opened with.
 */
class HtmlLinkHandler(
    @JvmField val dependencies: UCSecondLayerDependencies,
    private val text: String,
    private val onNavigate: (Int) -> Unit
) {
    fun content(): HtmlContent = HtmlContent(text)

    fun onHtmlLinkClick(url: String) {
        ((dependencies.strategy as CcpaStrategy).context as Context).openUrl(url)
    }

    fun navigate(destination: Int) {
        onNavigate(destination)
    }
}

class HtmlContent(@JvmField val text: String)
