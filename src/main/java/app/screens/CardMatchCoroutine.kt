/*
 * Runs one card click against the state LevelTwoFragment holds. The first card is remembered and
 * left face up, and the second is compared to it by tag, the face resource. A match stays open and
 * counts a pair, finishing the level once all ten pairs are found. A mismatch sets busy for 700
 * ms, so no click is taken while both show, then turns both back.
 */
package app.screens

import android.widget.ImageView
import com.sweerney.journeet.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * One card click on a card level: the card turns face up; the second card of a pair either stays
 * up with the first (a match) or both turn back after a short look.
 */
class CardMatchCoroutine(
    private val fragment: LevelTwoFragment,
    private val card: ImageView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Clicks while a mismatch is shown and clicks on a face-up card do nothing.
        if (fragment.busy || card in fragment.openCards) {
            return
        }
        card.setImageResource(card.tag as Int)
        fragment.openCards.add(card)
        val first = fragment.firstCard
        if (first == null) {
            fragment.firstCard = card
            return
        }
        fragment.firstCard = null
        if (first.tag == card.tag) {
            fragment.matchedPairs++
            if (fragment.matchedPairs == LevelTwoFragment.CARD_FACES.size) {
                fragment.finishLevel()
            }
        } else {
            fragment.busy = true
            delay(700)
            first.setImageResource(R.drawable.card_back)
            card.setImageResource(R.drawable.card_back)
            fragment.openCards.remove(first)
            fragment.openCards.remove(card)
            fragment.busy = false
        }
    }
}
