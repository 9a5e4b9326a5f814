package app.screens

import android.widget.TextView
import app.R
import app.databinding.GameScreenBinding
import app.game.DatabaseSession
import app.game.KeyValueStore
import app.util.CoroutineUtils
import app.util.CoroutineUtils.clickerListener

/**
 * Applies one observed game value to a GameFragment's screen. The kind chooses whether the value
 * is the completed-level count, the points or the timer. Every kind casts the value to Int, so the
 * observer must supply an Int.
 */
class LevelProgressHandler(private val owner: GameFragment, private val kind: Int) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                val completedLevels = value as Int
                CoroutineUtils.log("Completed levels: $completedLevels")
                // When the completed count equals the number of level cards, a dialog says
                // progress will be reset; ScreenLambda kind 2 is handed to the dialog.
                if (completedLevels == (owner.cardViews.value as List<TextView>).size) {
                    DatabaseSession(owner.requireContext(), ScreenLambda(owner, 2), "Game ended", "You have completed all levels and now all progress will be reset, do your best to beat your current record and show yourself what a genius is hidden inside you", null, "YES!", null, null, null, null, null).dialog.show()
                }
                (owner.cardViews.value as List<TextView>).forEachIndexed { index, view ->
                    if (index <= completedLevels) {
                        // Cards up to and including the completed count are opened, so the next
                        // unplayed level is playable too. With 3 completed, cards 0 to 3 open,
                        // card 3 gets the special background, and card 4 onward stays locked.
                        view.setBackgroundResource(
                            when (index) {
                                3, 7, 11 -> {
                                    R.drawable.bg_level_special_available
                                }
                                else -> {
                                    R.drawable.bg_level_available
                                }
                            }
                        )
                        clickerListener(view, LevelSwitchListener(owner, index))
                    } else {
                        view.setBackgroundResource(R.drawable.bg_level_locked)
                    }
                }
            }
            1 -> {
                val points = value as Int
                (owner.binding.value as GameScreenBinding).pointsText.text = points.toString()
                // Only points above the stored record_points value are saved, and the save is
                // asynchronous, so this path can only raise the record.
                if (points > KeyValueStore.getInt("record_points")) {
                    KeyValueStore.putAsync(points, "record_points")
                }
            }
            else -> {
                val time = value as Int
                (owner.binding.value as GameScreenBinding).timerText.text = time.toString()
            }
        }
    }
}
