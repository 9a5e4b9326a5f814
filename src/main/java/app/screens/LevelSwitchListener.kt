package app.screens

import X.a_2
import X.r_2
import android.view.View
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
        val nextFragment: r_2 = when (nextLevel) {
            4, 8, 12 -> LevelOneFragment()
            else -> LevelTwoFragment()
        }
        val transaction = a_2(owner.k())
        if (!transaction.h) {
            throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
        }
        // Add to the back stack without a name, then replace the container's fragment
        transaction.g = true
        transaction.i = null
        transaction.e(R.id.container, nextFragment, null, 2)
        transaction.d(false)
        return Unit
    }
}
