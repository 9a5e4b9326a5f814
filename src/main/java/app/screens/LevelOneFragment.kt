/*
 * Runs a timed bonus round on the card board. A coroutine in the fragment's lifecycleScope ticks
 * every 600 ms, closes cards left open too long and opens one random closed card. After the last
 * tick it hands the score to GameState. Taps arrive through clickerListener, and both paths share
 * openedAt, the only record of which cards are open.
 */
package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.LevelScreenBinding
import app.state.GameState
import app.util.CoroutineUtils.clickerListener
import com.sweerney.journeet.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The bonus level (levels 4, 8 and 12): on the same 5x4 board random cards flip open for a moment;
 * tapping an open card scores, more the sooner it is tapped. The level ends when its time is up.
 */
class LevelOneFragment : Fragment() {
    /**
     * Inflated on first read; onCreateView reads it first, so onViewCreated works on the same
     * views.
     */
    val binding = lazy { LevelScreenBinding.inflate(layoutInflater) }
    /**
     * Every child of board must be an ImageView, or the cast throws.
     */
    val cardViews = lazy { binding.value.board.children.map { it as ImageView }.toList() }

    // Open cards and the uptime at which each opened.
    @JvmField val openedAt = HashMap<ImageView, Long>()
    @JvmField var bonusPoints = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding.value.levelText.text = getString(R.string.bonus_level_title, GameState.currentLevel)
        binding.value.pointsText.text = bonusPoints.toString()
        for (card in cardViews.value) {
            card.setImageResource(R.drawable.card_back)
            clickerListener(card) { tap(card) }
        }
        lifecycleScope.launch {
            for (tick in 0 until TICKS) {
                // Shows the seconds left: tick 0 gives 50 * 600 / 1000 = 30, and tick 49 gives 600
                // / 1000 = 0 by integer division.
                binding.value.timerText.text = ((TICKS - tick) * TICK_MS / 1000).toString()
                val now = SystemClock.uptimeMillis()
                // A card left open for OPEN_MS turns back unscored.
                openedAt.entries.filter { now - it.value >= OPEN_MS }.forEach { close(it.key) }
                // At most one card opens per tick, chosen only among closed cards; when every card
                // is open, none opens.
                cardViews.value.filter { it !in openedAt }.randomOrNull()?.let { card ->
                    card.setImageResource(LevelTwoFragment.CARD_FACES.random())
                    openedAt[card] = now
                }
                delay(TICK_MS)
            }
            // Reached only after all 50 ticks; if the fragment is destroyed first, the coroutine
            // is cancelled and no points are added.
            GameState.completeLevel(this@LevelOneFragment, bonusPoints)
        }
    }

    // A tap on an open card scores 10 points at once, one less for every 100 ms it waited, at
    // least 1; taps on closed cards score nothing.
    fun tap(card: ImageView) {
        val openedTime = openedAt[card] ?: return
        // Tapped 350 ms after opening: 350 / 100 = 3, so 10 - 3 = 7 points. After 1000 ms or more,
        // 10 - 10 = 0 is raised to 1.
        bonusPoints += maxOf(1, 10 - ((SystemClock.uptimeMillis() - openedTime) / 100).toInt())
        binding.value.pointsText.text = bonusPoints.toString()
        close(card)
    }

    private fun close(card: ImageView) {
        card.setImageResource(R.drawable.card_back)
        // Removing the entry is what marks the card closed for tap and for the next tick.
        openedAt.remove(card)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.value.root
    }

    companion object {
        // 30 seconds in ticks of 600 ms; a card stays open for 1200 ms.
        const val TICK_MS = 600L
        const val TICKS = 50
        const val OPEN_MS = 1200L
    }
}
