/*
 * Inverts the layout's toggled flag, then passes the new value to onToggle; both id branches do
 * exactly this.
 */
package app.consent.ui

import android.view.View
import android.view.View.OnClickListener

class ToggleClickListener(val target: ConsentLayout, val id: Int) : OnClickListener {

    override fun onClick(v: View?) {
        when (id) {
            0 -> {
                // The flag is written first so that onToggle gets the updated state.
                target.toggled = !target.toggled
                target.onToggle(target.toggled)
            }

            else -> {
                target.toggled = !target.toggled
                target.onToggle(target.toggled)
            }
        }
    }
}
