package banner

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import com.usercentrics.sdk.ui.PredefinedUIResponse

/**
 * The dialog that hosts the banner's container. dismissAnimation, when set, animates the layer
 * out before the dialog goes; state holds the close callback until the banner is dismissed.
 */
class ConsentDialog(context: Context, @JvmField val container: ConsentContainer) {
    @JvmField var dismissAnimation: DismissAnimation? = null
    @JvmField val state = DialogState()
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)

    /** Shows the banner; onDismiss gets the reason it was closed. */
    fun show(onDismiss: (DismissReason) -> Unit) {
        state.onDismiss = onDismiss
        state.dialog = this
        dialog.setCancelable(false)
        dialog.setContentView(container.view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dialog.show()
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    fun dismiss() {
        dialog.dismiss()
    }
}

/** Why the banner closed: what it reports to the app. */
class DismissReason(@JvmField val response: PredefinedUIResponse)

/** Slides the layer out of view (down for a sheet) before the dialog is dismissed. */
class DismissAnimation(private val layer: android.view.View, @JvmField val animated: Boolean) {
    fun play(direction: Any?, onEnd: () -> Unit) {
        layer.animate().translationY(layer.height.toFloat()).setDuration(200L).withEndAction(onEnd).start()
    }
}

/** A banner event the SDK tracks: the banner shown, a decision on a layer, a link opened. */
enum class AnalyticsEventType {
    CMP_SHOWN,
    ACCEPT_ALL_FIRST_LAYER,
    DENY_ALL_FIRST_LAYER,
    SAVE_FIRST_LAYER,
    ACCEPT_ALL_SECOND_LAYER,
    DENY_ALL_SECOND_LAYER,
    SAVE_SECOND_LAYER,
    PRIVACY_POLICY_LINK,
    IMPRINT_LINK,
    MORE_INFORMATION_LINK
}
