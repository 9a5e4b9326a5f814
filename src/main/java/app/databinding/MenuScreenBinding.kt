/*
 * Gives the menu screen's five buttons as typed fields, from fresh inflation or from an existing
 * view. inflate only parses the layout and bind does the lookups, so binding an existing view
 * never inflates again.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.sweerney.journeet.R

/** Binding of layout menu_screen, in the form view binding generates. */
class MenuScreenBinding(
    val root: LinearLayout,
    @JvmField val btnExit: AppCompatButton,
    @JvmField val btnGame: AppCompatButton,
    @JvmField val btnPolicy: AppCompatButton,
    @JvmField val btnSettings: AppCompatButton,
    @JvmField val buttonRules: AppCompatButton
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MenuScreenBinding {
            // The result is not attached to any parent.
            return bind(inflater.inflate(R.layout.menu_screen, null, false))
        }

        @JvmStatic
        fun bind(rootView: View): MenuScreenBinding {
            // Each required view must exist under rootView; otherwise the NullPointerException
            // names the missing id's resource.
            fun <T : View> required(id: Int): T = rootView.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // Arguments follow the constructor order; a root that is not a LinearLayout throws
            // ClassCastException.
            return MenuScreenBinding(
                rootView as LinearLayout,
                required(R.id.btnExit),
                required(R.id.btnGame),
                required(R.id.btnPolicy),
                required(R.id.btnSettings),
                required(R.id.buttonRules)
            )
        }
    }
}
