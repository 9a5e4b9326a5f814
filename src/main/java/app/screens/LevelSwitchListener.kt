package app.screens

import android.view.View
import androidx.fragment.app.Fragment
import app.state.GameState
import com.sweerney.journeet.R

class LevelSwitchListener(
    val owner: GameFragment,
    val level: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        // Throws ClassCastException if invoked with anything but a View.
        val clickedView = p1 as View
        val nextLevel = level + 1
        GameState.currentLevel = nextLevel
        // Levels 4, 8 and 12 open LevelOneFragment, all others LevelTwoFragment. For example,
        // clicking on level 3 stores 4 and opens LevelOneFragment.
        val nextFragment: Fragment = when (nextLevel) {
            4, 8, 12 -> LevelOneFragment()
            else -> LevelTwoFragment()
        }
        val transaction = owner.parentFragmentManager.beginTransaction()
        if (!transaction.isAddToBackStackAllowed) {
            throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
        }
        // Add to the back stack without a name, then replace the container's fragment
        transaction.addToBackStack(null)
        // The level takes the level map's place (R.id.container lies beneath it); popping the back
        // stack brings the map back when the level ends.
        transaction.replace(R.id.menu_activity_fragment, nextFragment)
        transaction.commit()
        return Unit
    }
}
