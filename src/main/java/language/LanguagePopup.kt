package language

import android.content.Context
import android.widget.PopupWindow
import app.util.CoroutineUtils
import theme.Theme

/**
 * The banner's language list. A tapped entry closes the popup and hands its iso code (the
 * entry's tag) to listener.
 */
class LanguagePopup(@JvmField val context: Context, @JvmField val theme: Theme) : PopupWindow.OnDismissListener {
    @JvmField val popupWindow = PopupWindow(context)

    @JvmField var listener: ((String?) -> Unit)? = null

    /** Padding around each entry. */
    fun defaultPadding(): Int = CoroutineUtils.toPx(context, 12)

    /** A closed popup lets go of its list; the next click builds a new one. */
    override fun onDismiss() {
        popupWindow.contentView = null
    }
}
