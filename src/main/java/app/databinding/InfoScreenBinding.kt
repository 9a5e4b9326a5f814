/*
 * Builds a typed holder for the info screen's root, back button and text view, either by inflating
 * the layout or from a view already inflated. bind looks up each child by id and fails fast with
 * the missing resource's name; the root must be a LinearLayout.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.sweerney.journeet.R

/** Binding of layout info_screen, in the form view binding generates. */
class InfoScreenBinding(
    val root: LinearLayout,
    @JvmField val buttonBack: AppCompatButton,
    @JvmField val textInfo: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InfoScreenBinding {
            // No parent is given and nothing is attached, so the caller must add root to a view
            // tree itself.
            return bind(inflater.inflate(R.layout.info_screen, null, false))
        }

        @JvmStatic
        fun bind(rootView: View): InfoScreenBinding {
            fun <T : View> required(id: Int): T = rootView.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // A root of any other type makes this cast throw ClassCastException.
            return InfoScreenBinding(
                rootView as LinearLayout,
                required(R.id.buttonBack),
                required(R.id.textInfo)
            )
        }
    }
}
