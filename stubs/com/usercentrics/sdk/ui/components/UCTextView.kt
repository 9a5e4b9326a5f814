// Stand-in for the consent SDK's class: the banner's text view, which shows HTML with clickable links.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import theme.Theme

class UCTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    /**
     * Shows [html] with each link handed to [onLinkClick] with its url instead of being opened.
     * Links take [linkColor] when one is given, else the view's link colour.
     */
    fun setHtmlText(html: String, linkColor: Int?, onLinkClick: (String) -> Unit) {
        val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val text = SpannableStringBuilder(spanned)
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onLinkClick(span.url)
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    if (linkColor != null) ds.color = linkColor
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(text)
    }

    /**
     * Takes the theme's font and colour: the bold font when [bold], the link colour (underlined)
     * when [link], else the secondary text colour when [secondary], else the text colour. A colour
     * the theme leaves out keeps the current one.
     */
    fun applyTheme(theme: Theme, bold: Boolean = false, link: Boolean = false, secondary: Boolean = false) {
        typeface = if (bold) theme.fonts.fontBold else theme.fonts.font
        val color = when {
            link -> theme.colors.link ?: theme.colors.text
            secondary -> theme.colors.textSecondary
            else -> theme.colors.text
        }
        if (color != null) setTextColor(color)
        paint.isUnderlineText = link
    }
}
