/*
 * Sets up the card level and keeps the state that CardMatchCoroutine reads and changes. Each card
 * gets a shuffled face in its tag and a MultiClickListener of type 2 with itself as argument. A
 * coroutine counts whole seconds until finishLevel cancels it. finishLevel then turns that time
 * into points for GameState, which adds them and leaves the screen.
 */
package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.consent.ui.MultiClickListener
import app.databinding.LevelScreenBinding
import app.game.KeyValueStore
import app.state.GameState
import com.sweerney.journeet.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The card level: the 20 cards of the 5x4 board hide ten pairs of faces. Two cards are flipped at
 * a time (CardMatchCoroutine); a pair stays up, a mismatch turns back. Finding all pairs within
 * the level's minimum time earns full points.
 */
class LevelTwoFragment : Fragment() {
    val binding = lazy { LevelScreenBinding.inflate(layoutInflater) }
    // Reading cardViews forces binding first; the board's children in row order.
    val cardViews = lazy { binding.value.board.children.map { it as ImageView }.toList() }

    // The face-up card waiting for its partner, if any.
    @JvmField var firstCard: ImageView? = null
    // Cards showing their face: matched pairs and the pair being looked at.
    @JvmField val openCards = HashSet<ImageView>()
    // True while a mismatched pair is shown, so further clicks wait.
    @JvmField var busy = false
    /**
     * Reaching CARD_FACES.size here makes CardMatchCoroutine call finishLevel.
     */
    @JvmField var matchedPairs = 0
    @JvmField var seconds = 0
    private var timer: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding.value.levelText.text = getString(R.string.level_title, GameState.currentLevel)
        // Shows the stored running total, not this level's score.
        binding.value.pointsText.text = KeyValueStore.getInt("points").toString()
        // Each face lies on two cards; the tag keeps the face a card hides.
        val faces = (CARD_FACES + CARD_FACES).shuffled()
        cardViews.value.forEachIndexed { index, card ->
            card.tag = faces[index]
            card.setImageResource(R.drawable.card_back)
            card.setOnClickListener(MultiClickListener(this, 2, card))
        }
        // Shows 0 first and then adds one per second, stopping also when the fragment is
        // destroyed.
        timer = lifecycleScope.launch {
            while (true) {
                binding.value.timerText.text = seconds.toString()
                delay(1000)
                seconds++
            }
        }
    }

    // Called by CardMatchCoroutine when the last pair is found.
    fun finishLevel() {
        // Cancelling stops seconds from rising after the last pair.
        timer?.cancel()
        // Later levels leave less time: 85 s on level 1, 5 s less on each level after it. Every
        // second over the minimum costs 2 points, down to 10.
        val minimumTime = 90 - 5 * GameState.currentLevel
        // On level 3 the minimum is 90 - 15 = 75 s. Finishing in 80 s gives 100 - 2 * 5 = 90
        // points. Finishing in 150 s gives 100 - 150 = -50, which is raised to 10.
        val points = if (seconds <= minimumTime) FULL_POINTS else maxOf(10, FULL_POINTS - 2 * (seconds - minimumTime))
        GameState.completeLevel(this, points)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.value.root
    }

    companion object {
        const val FULL_POINTS = 100
        /**
         * The board needs twice as many cards as faces, and LevelOneFragment draws its random
         * faces from this list too.
         */
        @JvmField val CARD_FACES = listOf(
            R.drawable.card_face_1, R.drawable.card_face_2, R.drawable.card_face_3, R.drawable.card_face_4,
            R.drawable.card_face_5, R.drawable.card_face_6, R.drawable.card_face_7, R.drawable.card_face_8,
            R.drawable.card_face_9, R.drawable.card_face_10
        )
    }
}
