/*
 * Renders a second-layer LayerContent as a row of equal-width tab titles above a scrolling list of
 * one tab's items. bind stores the content, rebuilds the titles and opens the clamped initial tab;
 * select restyles every title and refills the list from ItemListBuilder; showTab reuses the stored
 * content. Title positions match tab indices, which select relies on.
 */
package panels

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.ScrollView
import app.consent.ui.ConsentLayout
import app.consent.ui.ContentSectionItem
import app.consent.ui.ItemListBuilder
import app.consent.ui.TextItem
import cards.ControllerIdContent
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCTextView
import theme.Theme
import ui.layer.LayerContent

/** The tabs of the second layer: a row of tab titles and the selected tab's sections and cards. */
class ContentPanelView(context: Context, private val theme: Theme) : LinearLayout(context) {
    /**
     * DeferredFactory(7, this) runs once, on the first read of padding.value; every use casts the
     * result to Int.
     */
    private val padding = lazy(app.consent.DeferredFactory(7, this))
    private val tabs = LinearLayout(context)
    private val list = LinearLayout(context)

    init {
        orientation = VERTICAL
        tabs.orientation = HORIZONTAL
        list.orientation = VERTICAL
        addView(tabs, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val scroll = ScrollView(context)
        scroll.addView(list)
        // Height 0 with weight 1 lets the scroll view take all the height left below the tabs.
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /**
     * This is null until bind, so showTab does nothing before then.
     */
    private var content: LayerContent? = null

    /** The index of the tab shown. */
    var shownTab = 0
        private set

    fun bind(content: LayerContent) {
        this.content = content
        // Clearing first keeps a second bind from adding a second row of titles.
        tabs.removeAllViews()
        content.data.forEachIndexed { index, tab ->
            val title = UCTextView(context)
            title.text = tab.navigationHeading
            title.setPadding(padding.value as Int, padding.value as Int / 2, padding.value as Int, padding.value as Int / 2)
            title.setOnClickListener { select(content, index) }
            // Width 0 with weight 1 gives each title an equal share of the row; -2 is
            // WRAP_CONTENT.
            tabs.addView(title, LayoutParams(0, -2, 1f))
        }
        // Example: tabIndex 5 with three tabs opens tab 2. With no tabs the range is 0..0, so
        // select clears the list and returns; coerceAtLeast keeps coerceIn from being given an
        // empty range, which would throw.
        select(content, content.tabIndex.coerceIn(0, (content.data.size - 1).coerceAtLeast(0)))
    }

    /** Opens the tab at index of the content shown. */
    fun showTab(index: Int) {
        // Out-of-range indices are ignored.
        content?.let { if (index in it.data.indices) select(it, index) }
    }

    private fun select(content: LayerContent, index: Int) {
        shownTab = index
        for (i in 0 until tabs.childCount) {
            val title = tabs.getChildAt(i) as UCTextView
            val selected = i == index
            title.setTypeface(theme.fonts.font, if (selected) Typeface.BOLD else Typeface.NORMAL)
            // The selected title uses the tab color, falling back to primary; a null color leaves
            // the text color as it was.
            val color = if (selected) theme.colors.tab ?: theme.colors.primary else theme.colors.textSecondary
            color?.let { title.setTextColor(it) }
        }
        // The list is cleared before the lookup, so an index with no tab leaves an empty list.
        list.removeAllViews()
        val inset = padding.value as Int
        list.setPadding(inset, 0, inset, inset)
        val tab = content.data.getOrNull(index) ?: return
        ItemListBuilder.buildItems(tab.sections).forEach { item ->
            when (item) {
                is TextItem -> {
                    val title = UCTextView(context)
                    title.text = item.title
                    title.typeface = theme.fonts.fontBold
                    title.textSize = theme.fonts.sizes.small
                    theme.colors.textSecondary?.let { title.setTextColor(it) }
                    title.setPadding(0, inset, 0, inset / 2)
                    list.addView(title)
                }
                is ContentSectionItem -> {
                    val card = ConsentLayout(context)
                    card.bind(theme, item, false)
                    val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    // With an inset of 16 pixels, a section title is padded 16 above and 8 below,
                    // and a card gets a margin of 4 above and below.
                    params.setMargins(0, inset / 4, 0, inset / 4)
                    list.addView(card, params)
                }
                is ControllerIdContent -> list.addView(controllerIdRow(item))
            }
        }
    }

    private fun controllerIdRow(item: ControllerIdContent): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = VERTICAL
        val prefix = UCTextView(context)
        prefix.text = item.prefixText
        row.addView(prefix)
        val id = UCTextView(context)
        id.text = item.linkText
        id.setTextIsSelectable(true)
        row.addView(id)
        val copy = UCButton(context)
        copy.text = item.buttonText
        copy.setOnClickListener { item.onCopyControllerId() }
        row.addView(copy)
        return row
    }
}
