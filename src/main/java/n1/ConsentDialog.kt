package n1

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import banner.ConsentContainer
import com.usercentrics.sdk.ui.PredefinedUIResponse

/**
 * The dialog that hosts the banner. h is the banner's container; i, when set, animates the layer
 * out before the dialog goes; state holds the close callback until the banner is dismissed.
 */
class u_2(context: Context, @JvmField val h: ConsentContainer) {
    @JvmField var i: t_2? = null
    @JvmField val state = A2.e_2()
    private val dialog = Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)

    /** Shows the banner; onDismiss gets the reason it was closed. */
    fun show(onDismiss: (s_2) -> Unit) {
        state.c = onDismiss
        state.d_2 = this
        dialog.setCancelable(false)
        dialog.setContentView(h.view, ViewGroup.LayoutParams(-1, -1))
        dialog.show()
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    /** dismissDialogEffectively */
    fun a() {
        dialog.dismiss()
    }
}

/** Why the banner closed: what it reports to the app. */
class s_2(@JvmField val response: PredefinedUIResponse)

/** Slides the layer out of view (down for a sheet) before the dialog is dismissed. */
class t_2(private val layer: android.view.View, @JvmField val e: Boolean) {
    fun a(direction: Any?, onEnd: () -> Unit) {
        layer.animate().translationY(layer.height.toFloat()).setDuration(200L).withEndAction(onEnd).start()
    }
}

/** A banner event the SDK tracks: the banner shown, a decision on a layer, a link opened. */
enum class r_2 {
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
