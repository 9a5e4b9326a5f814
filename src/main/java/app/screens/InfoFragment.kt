/*
 * Shows a fixed help text about the pair-matching game and hands its back button to
 * CoroutineUtils.clickerListener with ActionCallback code 4. The binding is inflated lazily on
 * first read, which onCreateView performs, so onViewCreated later writes into the same view tree
 * that was returned.
 */
package app.screens

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.InfoScreenBinding
import app.game.ActionCallback
import app.util.CoroutineUtils

class InfoFragment: Fragment() {
    /**
     * Inflated with the fragment's own layoutInflater; the inflater and container passed to
     * onCreateView are not used, and the lazy keeps one binding for the fragment's lifetime.
     */
    val binding = lazy { InfoScreenBinding.inflate(layoutInflater) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The text is joined from literal pieces ending in newlines, so the blank lines between
        // sections come from the lone "\n" pieces; it is assigned in code each time the view is
        // created.
        binding.value.textInfo.text = "Objective:\n" +
                "In the game \"Find the Pair\", the goal is to match all the pairs of cards as quickly as possible on a 5x4 game board.\n" +
                "\n" +
                "Basic Gameplay:\n" +
                "The game board consists of 20 cards (5 rows and 4 columns), all of which are face-down at the start.\n" +
                "Players must flip over two cards at a time to try to find matching pairs.\n" +
                "If the two cards match, they stay face-up. If not, they flip back face-down.\n" +
                "The objective is to find all the pairs on the board in the shortest time possible.\n" +
                "Levels:\n" +
                "There are 12 levels in the game.\n" +
                "Each level has a minimum time within which the player should complete the level to earn the maximum points.\n" +
                "As you progress through the levels, the difficulty may increase.\n" +
                "Bonus Levels:\n" +
                "In addition to the regular levels, there are bonus levels.\n" +
                "On the bonus level, random cards will flip open on the same 5x4 board.\n" +
                "The player's task is to quickly tap the open cards to gain additional points.\n" +
                "These bonus levels have a limited time, and the faster you respond, the more points you can earn.\n" +
                "Scoring & Records:\n" +
                "Players earn points for completing levels and matching cards within the minimum time limit.\n" +
                "Additional points can be earned during the bonus levels.\n" +
                "The game keeps track of the player's total points and high scores, encouraging players to improve their record.\n" +
                "Good luck, and aim to match all pairs as quickly as you can!"
        // The fragment passes itself as ActionCallback's second argument, alongside code 4.
        CoroutineUtils.clickerListener(binding.value.buttonBack, ActionCallback(4, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.value.root
    }

}
