/*
 * Creates an AppCompat dialog whose theme is picked before the superclass sees it. Its content is
 * built by its controller when the dialog is created.
 */
package alert

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDialog

class ThemedAlertDialog(context: Context, theme: Int) : AppCompatDialog(context, resolveDialogTheme(context, theme)) {
    @JvmField val controller = DialogController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is built here, after the superclass setup, so whatever was set on controller
        // before showing is what appears.
        controller.installContent()
    }

    companion object {
        /**
         * A full resource id (package byte set) is used as is; anything else gives the theme's
         * alertDialogTheme.
         */
        @JvmStatic
        fun resolveDialogTheme(context: Context, resid: Int): Int {
            // For example, 0x7F010000 shifts to 0x7F and is returned. Zero, or any value below
            // 0x01000000, gives 0 and falls through to the theme attribute.
            if ((resid ushr 24) and 0xFF >= 0x01) return resid
            val outValue = TypedValue()
            context.theme.resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true)
            return outValue.resourceId
        }
    }
}
