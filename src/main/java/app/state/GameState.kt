/*
 * Holds the level being played and applies a finished level's result to KeyValueStore.
 */
package app.state

import androidx.fragment.app.Fragment
import app.game.KeyValueStore

object GameState {
    // The level being played, 1 to 12; set when its button on the level map is clicked.
    @JvmField var currentLevel: Int = 0

    /**
     * Ends the current level: adds its points to "points", opens the next level and returns to
     * the level map.
     */
    fun completeLevel(fragment: Fragment, gainedPoints: Int) {
        // Adds to the total read now, e.g. 120 stored plus 90 gained gives 210.
        KeyValueStore.putAsync(KeyValueStore.getInt("points") + gainedPoints, "points")
        // Only a higher level raises levels_available_key, so replaying an earlier level keeps the
        // progress reached.
        if (currentLevel > KeyValueStore.getInt("levels_available_key")) {
            KeyValueStore.putAsync(currentLevel, "levels_available_key")
        }
        fragment.parentFragmentManager.popBackStack()
    }
}
