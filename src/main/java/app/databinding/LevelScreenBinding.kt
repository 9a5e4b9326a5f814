/*
 * Wraps the level screen's layout in typed fields: the root, the board grid, and the level, points
 * and timer texts.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sweerney.journeet.R

/** Binding of layout level_screen, in the form view binding generates. */
class LevelScreenBinding(
    val root: LinearLayout,
    @JvmField val board: GridLayout,
    @JvmField val levelText: TextView,
    @JvmField val pointsText: TextView,
    @JvmField val timerText: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LevelScreenBinding {
            // Inflated without a parent, so the returned root stays detached until the caller
            // places it.
            return bind(inflater.inflate(R.layout.level_screen, null, false))
        }

        @JvmStatic
        fun bind(rootView: View): LevelScreenBinding {
            // A null from findViewById becomes a NullPointerException naming the id's resource, so
            // a missing view fails here, not at first use.
            fun <T : View> required(id: Int): T = rootView.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // Views are passed in the constructor's order; the root must be a LinearLayout.
            return LevelScreenBinding(
                rootView as LinearLayout,
                required(R.id.board),
                required(R.id.levelText),
                required(R.id.pointsText),
                required(R.id.timerText)
            )
        }
    }
}
