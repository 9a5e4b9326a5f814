/*
 * Holds typed references to the policy screen: a FrameLayout root with the error layout, logo,
 * progress bar, retry button and web view. Both entry points end in bind, which resolves each id
 * once and returns the holder. No views are created or changed beyond the inflation itself.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import com.sweerney.journeet.R

/** Binding of layout policy_screen, in the form view binding generates. */
class PolicyScreenBinding(
    val root: FrameLayout,
    @JvmField val errorLayout: LinearLayout,
    @JvmField val logo: ImageView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val retryButton: AppCompatButton,
    @JvmField val webViewIn: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PolicyScreenBinding {
            // Nothing is attached to a parent; adding the root is left to the caller.
            return bind(inflater.inflate(R.layout.policy_screen, null, false))
        }

        @JvmStatic
        fun bind(rootView: View): PolicyScreenBinding {
            // A missing id throws at bind time, with the resource name in the message, instead of
            // leaving a null field.
            fun <T : View> required(id: Int): T = rootView.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // The root is cast to FrameLayout, so a root of a different type throws
            // ClassCastException.
            return PolicyScreenBinding(
                rootView as FrameLayout,
                required(R.id.errorLayout),
                required(R.id.logo),
                required(R.id.progressBar),
                required(R.id.retryButton),
                required(R.id.webViewIn)
            )
        }
    }
}
