/*
 * Inflates a horizontal, centered link row from the uc_link layout, then shows a bound model's
 * text and attaches a click handler built from that model. The text view is looked up lazily, so
 * bind and applyTheme both go through the same deferred lookup.
 */
package app.consent.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import app.consent.DeferredFactory
import app.game.DatabaseSession
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCTextView
import ui.overlay.ContainerLayout
import ui.callback.ClickHandler
import theme.Theme

class ConsentLinkView(context: Context) : ContainerLayout(context, null) {

    /**
     * The factory runs only on the first read of linkTextView, which comes after init has inflated
     * the layout.
     */
    private val linkTextLazy = lazy(DeferredFactory(13, this))

    private val linkTextView: UCTextView
        get() = linkTextLazy.value as UCTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.uc_link, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // Only top and bottom padding change; left and right keep their current values.
        val paddingVertical = resources.getDimension(R.dimen.uc_button_padding_vertical).toInt()
        setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical)
    }

    private fun setLinkText(text: String) {
        linkTextView.setText(text)
    }

    fun bind(model: DatabaseSession) {
        // content is cast to String, so any other type throws ClassCastException.
        setLinkText(model.content as String)
        setOnClickListener(ClickHandler(6, model))
    }

    fun applyTheme(theme: Theme) {
        linkTextView.applyTheme(theme, false, true, false)
    }
}
