/*
 * Builds a vertical LinearLayout holding one full-width text view. bind fills it from HtmlText and
 * a SectionStyle, and hands link taps to the caller instead of opening them.
 */
package ui

import android.content.Context
import android.widget.LinearLayout
import com.usercentrics.sdk.ui.components.UCTextView
import text.HtmlText
import theme.Theme

/** How a text section is drawn: the theme and the text's gravity. */
class SectionStyle(@JvmField val theme: Theme, @JvmField val gravity: Int)

/** A text section of a layer whose links are handed to the caller instead of being opened. */
class ConsentSectionView(context: Context) : LinearLayout(context) {
    @JvmField val message = UCTextView(context)

    init {
        orientation = VERTICAL
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(text: HtmlText, style: SectionStyle, onLinkClick: (Any?) -> Unit) {
        message.setHtmlText(text.html, style.theme.colors.link) { url -> onLinkClick(url) }
        message.applyTheme(style.theme)
        // This goes through TextView.setTextSize(float), which reads the body size as sp.
        message.textSize = style.theme.fonts.sizes.body
        message.gravity = style.gravity
        // Without LinkMovementMethod the link spans would not receive taps.
        message.movementMethod = android.text.method.LinkMovementMethod.getInstance()
    }
}
