/*
 * Builds a bar pinned to the bottom of parent, with the content wrapped in a FrameLayout, and
 * exposes a callback that SnackbarManager drives. show attaches the frame and animates the content
 * in; dismiss animates it out and detaches the frame. Each then reports back to the manager.
 * SnackbarRecord pairs a duration with that callback and holds the callback weakly.
 */
package snackbar

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import com.google.android.material.R
import com.google.android.material.snackbar.ContentViewCallback
import manager.SnackbarManager
import java.lang.ref.WeakReference

/**
 * A message bar at the bottom of parent. view holds the content; the manager shows it (adds view
 * to parent) and dismisses it (removes it) through callback.
 */
class Snackbar(
    context: Context,
    private val parent: ViewGroup,
    content: View,
    private val contentViewCallback: ContentViewCallback
) {
    @JvmField val view = FrameLayout(context)
    var duration: Int = -1
    @JvmField val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    /**
     * Both steps are posted on view rather than run inside the manager's call. Each ends by
     * passing this same callback object back to the manager.
     */
    @JvmField val callback: SnackbarManager.Callback = object : SnackbarManager.Callback {
        override fun show() {
            view.post {
                // Guarded so a repeated show does not add the frame a second time, since addView
                // throws for a view that already has a parent.
                if (view.parent == null) parent.addView(view)
                contentViewCallback.animateContentIn(0, ANIMATION_DURATION)
                SnackbarManager.getInstance().onShown(this)
            }
        }

        override fun dismiss(event: Int) {
            view.post {
                contentViewCallback.animateContentOut(0, ANIMATION_DURATION)
                parent.removeView(view)
                SnackbarManager.getInstance().onDismissed(this)
            }
        }
    }

    init {
        // Full width and content height, with bottom gravity that takes effect in a parent
        // honouring FrameLayout gravity.
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        view.addView(content)
    }

    companion object {
        private const val ANIMATION_DURATION = 250

        /** The button and text styles; the Material layout is used when the theme sets both. */
        @JvmField val STYLE_ATTRS = intArrayOf(R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle)
    }
}

/** A snackbar waiting or on screen, with how long it stays. */
class SnackbarRecord(@JvmField var duration: Int, callback: SnackbarManager.Callback?) {
    /**
     * Held weakly, so get() yields null once nothing else references the callback, and readers
     * must handle that.
     */
    @JvmField val callback = WeakReference(callback)
}
