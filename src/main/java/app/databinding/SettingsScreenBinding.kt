/*
 * Exposes the settings screen's back button, reset button and two music buttons as typed fields
 * over a LinearLayout root. bind resolves each id once; inflate inflates the layout detached and
 * hands it to bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.sweerney.journeet.R

/** Binding of layout settings_screen, in the form view binding generates. */
class SettingsScreenBinding(
    val root: LinearLayout,
    @JvmField val buttonBack: AppCompatButton,
    @JvmField val buttonResetProgress: AppCompatButton,
    @JvmField val buttonTurnOffMusic: AppCompatButton,
    @JvmField val buttonTurnOnMusic: AppCompatButton
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsScreenBinding {
            // Passing null as the parent means the root gets no parent layout params here.
            return bind(inflater.inflate(R.layout.settings_screen, null, false))
        }

        @JvmStatic
        fun bind(rootView: View): SettingsScreenBinding {
            // Throws NullPointerException with the resource name when an id is absent from the
            // layout.
            fun <T : View> required(id: Int): T = rootView.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // These arguments must stay in the constructor's order.
            return SettingsScreenBinding(
                rootView as LinearLayout,
                required(R.id.buttonBack),
                required(R.id.buttonResetProgress),
                required(R.id.buttonTurnOffMusic),
                required(R.id.buttonTurnOnMusic)
            )
        }
    }
}
