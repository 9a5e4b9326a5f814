package banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import theme.Theme

/**
 * What the dialog shows: the overlay filling the window and, inside it, contentView, the card the
 * layer is drawn into. tag keeps the gravity given to contentView (-1 for the full layout).
 */
class ConsentContainer(@JvmField val ownerContext: Context, @JvmField val theme: Theme) {
    @JvmField val root = FrameLayout(ownerContext)
    @JvmField val contentView = FrameLayout(ownerContext)
    @JvmField var tag: Int = -1

    init {
        theme.colors.overlay?.let { root.setBackgroundColor(it) }
        // A tap on the card stays on the card instead of reaching the overlay.
        contentView.isClickable = true
        root.addView(contentView)
    }

    val view: View
        get() = root
}
