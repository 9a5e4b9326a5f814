/*
 * Renders one card from a ContentSectionItem and a theme, and rebinds cleanly when the card is
 * reused. Views are found lazily, through ViewLookup indices, on first access after init has
 * inflated the card layout. bind sets the title, description, main switch, detail columns and
 * dependant switch rows. It then decides whether the card can expand and applies that with
 * onToggle. Switches work both ways: user changes write into the toggle state, and listeners added
 * to the state push outside changes back to the views.
 */
package app.consent.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cards.DetailEntry
import com.sweerney.journeet.R
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import components.ToggleEntry
import theme.Theme

/**
 * A card of a tab: title, short description, the main switch, and, when expanded, the details and
 * the dependant switches. Tapping the header or the more button expands or collapses it.
 */
class ConsentLayout(context: Context) : LinearLayout(context) {

    /**
     * Each lazy resolves its view or value by index on the first .value and caches it; callers
     * cast the result to the type they need.
     */
    private val cardPadding = lazy(ViewLookup(this, 0))
    private val expandIcon = lazy(ViewLookup(this, 1))
    private val bottomSpacing = lazy(ViewLookup(this, 2))
    private val description = lazy(ViewLookup(this, 3))
    private val divider = lazy(ViewLookup(this, 4))
    private val expandableContent = lazy(ViewLookup(this, 5))
    private val header = lazy(ViewLookup(this, 6))
    private val moreButton = lazy(ViewLookup(this, 7))
    private val mainSwitch = lazy(ViewLookup(this, 8))
    private val switchList = lazy(ViewLookup(this, 9))
    private val switchListDivider = lazy(ViewLookup(this, 10))
    private val title = lazy(ViewLookup(this, 11))

    /** Whether the card is expanded. */
    @JvmField var toggled = false

    /**
     * Set at the start of bind, before any row is built, so switchRow and detailView can read it.
     */
    private var theme: Theme? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.uc_card, this)
        // Used on all four sides; detail columns later take half of it as bottom padding.
        val padding = cardPadding.value as Int
        setPadding(padding, padding, padding, padding)
        (header.value as View).setOnClickListener(ToggleClickListener(this, 0))
        (moreButton.value as View).setOnClickListener(ToggleClickListener(this, 1))
        (moreButton.value as UCButton).background = expandIcon.value as Drawable?
    }

    /**
     * Views from an earlier bind are cleared first, so reusing a card for another item does not
     * stack old rows.
     */
    fun bind(theme: Theme, item: ContentSectionItem, expanded: Boolean) {
        this.theme = theme
        background = ViewUtils.createBackground(theme.colors, context)
        (title.value as UCTextView).apply {
            text = item.title
            setTypeface(theme.fonts.fontBold)
            textSize = theme.fonts.sizes.body
            // A null colour leaves the view's current colour, which may come from an earlier bind.
            theme.colors.text?.let { setTextColor(it) }
        }
        (description.value as UCTextView).apply {
            text = item.subtitle ?: ""
            // A null or blank subtitle hides the description and shows empty text.
            visibility = if (item.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
            setTypeface(theme.fonts.font)
            textSize = theme.fonts.sizes.small
            theme.colors.textSecondary?.let { setTextColor(it) }
        }
        // Hidden when the item has no header or the header has no toggle.
        bindToggle(mainSwitch.value as UCToggle, item.header)

        val details = expandableContent.value as ViewGroup
        details.removeAllViews()
        // The cast throws if a section is not a DetailEntry; links must likewise be ToggleEntry
        // items.
        item.contentSections.forEach { entry -> details.addView(detailView(entry as DetailEntry)) }

        val switches = switchList.value as ViewGroup
        switches.removeAllViews()
        item.links?.forEach { entry -> switches.addView(switchRow(entry as ToggleEntry)) }
        (switchListDivider.value as View).visibility = if (item.links.isNullOrEmpty()) View.GONE else View.VISIBLE

        // A card with nothing to expand has no more button.
        val expandable = item.contentSections.isNotEmpty() || !item.links.isNullOrEmpty()
        (moreButton.value as View).visibility = if (expandable) View.VISIBLE else View.GONE
        (header.value as View).isClickable = expandable
        // For example, expanded true with no sections and no links gives false, so a card with
        // nothing to expand is always shown collapsed.
        toggled = expanded && expandable
        onToggle(toggled)
    }

    /**
     * Only visibility and the button label change; toggled is not updated here.
     */
    fun onToggle(expanded: Boolean) {
        val state = if (expanded) View.VISIBLE else View.GONE
        (expandableContent.value as View).visibility = state
        (divider.value as View).visibility = state
        (switchList.value as View).visibility = state
        (bottomSpacing.value as View).visibility = state
        (moreButton.value as UCButton).setText(if (expanded) R.string.uc_less else R.string.uc_more)
    }

    private fun bindToggle(view: UCToggle, entry: ToggleEntry?) {
        // A null state hides the switch; nothing else about the switch is changed.
        val state = entry?.toggle
        if (state == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        // The old listener is removed before isChecked is set, so restoring the value writes
        // nothing back into this state or into an earlier item's state.
        view.setOnCheckedChangeListener(null)
        view.isChecked = state.checked
        view.isEnabled = !state.disabled
        view.setOnCheckedChangeListener { _, checked -> state.checked = checked }
        // Outside changes to the state reach the view; the check skips the write when the switch
        // already shows that value.
        state.listeners.add { checked -> if (view.isChecked != checked) view.isChecked = checked }
    }

    private fun switchRow(entry: ToggleEntry): View {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        val label = UCTextView(context)
        val switchSettings = entry.value
        // A service switch on a category card is named by the service's card, a purpose switch by its label.
        label.text = (switchSettings as? seltenia.SelteNiaDependantSwitchSettings)?.let { it.switchSettings.label ?: it.id }
            ?: (switchSettings as? seltenia.SwitchSettings)?.label ?: ""
        // The label keeps its default colour when there is no theme or no text colour.
        theme?.let { t -> t.colors.text?.let { label.setTextColor(it) } }
        // Weight 1 with zero width lets the label take the row's free space, leaving the switch at
        // the end.
        row.addView(label, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val toggle = UCToggle(context)
        bindToggle(toggle, entry)
        row.addView(toggle)
        return row
    }

    private fun detailView(entry: DetailEntry): View {
        val column = LinearLayout(context)
        column.orientation = VERTICAL
        val fonts = theme?.fonts
        val titleView = UCTextView(context)
        titleView.text = entry.title
        fonts?.let { titleView.setTypeface(it.fontBold); titleView.textSize = it.sizes.small }
        column.addView(titleView)
        // A null text is dropped, so the title is followed by the text, if any, then each tag.
        val lines = listOfNotNull(entry.text) + entry.tags
        lines.forEach { line ->
            val textView = UCTextView(context)
            textView.text = line
            fonts?.let { textView.setTypeface(it.font); textView.textSize = it.sizes.small }
            column.addView(textView)
        }
        // The link's URL is shown as text, and a tap runs its action.
        entry.link?.let { link ->
            val linkView = UCTextView(context)
            linkView.text = link.url
            theme?.colors?.link?.let { linkView.setTextColor(it) }
            linkView.setOnClickListener { link.action() }
            column.addView(linkView)
        }
        // Integer division: a padding of 15 gives 7.
        column.setPadding(0, 0, 0, cardPadding.value as Int / 2)
        return column
    }
}
