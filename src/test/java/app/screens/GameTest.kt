/*
 * Drives the whole app under Robolectric through DMainActivity and checks the menu, the level map,
 * both kinds of level, settings, rules and the music player by what the screens show and what the
 * key-value store holds. Each test begins in startApp, which clears process-wide singletons,
 * builds the activity without internet and moves the start flow on to the menu, so every test
 * starts from MenuFragment. The helpers click a view and then drain the main looper. until polls a
 * condition while idling the looper, because store writes and screen updates arrive
 * asynchronously. Seed values go in through put, which waits until the store reads them back.
 */
package app.screens

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.game.AttributionTracker
import app.game.KeyValueStore
import app.state.GameState
import app.util.MessageFormatter
import com.sweerney.journeet.R
import com.sweerney.journeet.ddata.DAppDb
import com.sweerney.journeet.dscreens.DMainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.security.Permission
import java.time.Duration

/** The game, from DMainActivity's start to the menu as the start flow puts it in. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * Set in startApp before any test body runs; current(), menu() and map() all go through it.
     */
    private lateinit var activity: DMainActivity
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * The !! throws if the app has not created its player yet; since startApp nulls the field,
     * this is always the player made by the current activity.
     */
    private val player get() = MessageFormatter.musicPlayer!!
    /**
     * The resource id that every face-down card's drawable is compared against.
     */
    private val back = R.drawable.card_back

    @Before
    fun startApp() {
        // Singletons of an earlier test's app would hold its database and activity.
        DAppDb.instance?.close(); DAppDb.instance = null
        AttributionTracker.instance = null
        // Cleared so the music assertions see the player this test's activity starts, not one from
        // an earlier test.
        MessageFormatter.musicPlayer = null
        // Every media file reports a 600000 ms duration and no preparation delay, so the player
        // can start playing without waiting on the shadow's preparation.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600000, 0) }
        // The app is started without the internet capability, so the start flow does not reach a
        // server, and the menu is put in by hand below.
        network(false)
        // setup() drives the activity through create, start, resume and visible, and the idle then
        // runs whatever the launch posted.
        activity = Robolectric.buildActivity(DMainActivity::class.java).setup().get()
        looper.idle()
        // The start flow's answer {} (FragmentAction kind 2) puts the menu in.
        FragmentAction(activity.supportFragmentManager.fragments.first { it is PolicyFragment } as PolicyFragment, 2)()
        // This is polled because the menu may be committed after the call returns rather than
        // during it.
        until { current() is MenuFragment }
    }

    /**
     * Replaces the active network's capabilities with a fresh set; INTERNET is added only when
     * internet is true, so false leaves an empty set, which the app treats as offline.
     */
    private fun network(internet: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    /**
     * Returns the fragment shown in the activity's single screen container, or null when that
     * container is empty.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.menu_activity_fragment)
    /**
     * Throws ClassCastException whenever the menu is not the current screen.
     */
    private fun menu() = (current() as MenuFragment).binding
    private fun until(c: () -> Boolean) {
        // Runs up to 300 rounds of draining the looper, checking, and sleeping 10 ms, roughly 3 s
        // of real time, to cover work finished on other threads such as store writes. It returns
        // at the first round where the condition holds and fails the test otherwise.
        repeat(300) { looper.idle(); if (c()) return; Thread.sleep(10) }
        fail("condition not reached")
    }
    /**
     * Runs the click and then the tasks it posted, so the next line already sees their effect.
     */
    private fun click(v: View) { v.performClick(); looper.idle() }
    /**
     * Gives the resource id the drawable was created from, as recorded by its shadow; this is how
     * the tests tell which face or background a view shows.
     */
    private fun res(d: Drawable?) = shadowOf(d).createdFromResId
    /**
     * A blocking read; values come back as strings, which is why every comparison uses toString
     * forms such as "30".
     */
    private fun stored(key: String) = KeyValueStore.requireDao().getKeyByValueBlocking(key)
    /**
     * Writes asynchronously, then waits until the read-back matches; for example put("points", 30)
     * returns once stored("points") is "30".
     */
    private fun put(key: String, v: Any) { KeyValueStore.putAsync(v, key); until { stored(key) == v.toString() } }
    /**
     * Builds a depth-first list of the view and all its descendants, with each parent before its
     * children.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    /**
     * Finds the first view in the dialog whose text is exactly t. first throws
     * NoSuchElementException when no view has that text, so a bare call works as an assertion that
     * the text is shown.
     */
    private fun text(d: Dialog, t: String) = views(d.window!!.decorView).first { (it as? TextView)?.text?.toString() == t }
    /**
     * Opens the level map from the menu and returns it only once its first level button has a
     * click listener.
     */
    private fun map(): GameFragment {
        click(menu().btnGame)
        val game = current() as GameFragment
        until { buttons(game)[0].hasOnClickListeners() }
        return game
    }
    /**
     * cardViews holds the map's level buttons, index 0 for level 1; the unchecked cast reads them
     * as TextViews.
     */
    @Suppress("UNCHECKED_CAST")
    private fun buttons(g: GameFragment) = g.cardViews.value as List<TextView>
    /**
     * Clicks a level button and returns whatever screen is current afterwards, so a locked level
     * returns the map itself.
     */
    private fun play(g: GameFragment, index: Int) = buttons(g)[index].let { click(it); current()!! }
    /**
     * Groups the cards by tag, which holds the face resource, and clicks each group's two cards
     * back to back. Every pair is then a match, and no mismatch delay happens.
     */
    private fun solve(l: LevelTwoFragment) = l.cardViews.value.groupBy { it.tag }.values.forEach { it.forEach(::click) }

    @Test
    fun menuButtonsLeadToTheirScreens() {
        // Turned on because the policy screen's loaded URL is asserted inside the loop.
        network(true)
        for ((button, screen) in listOf(menu().btnGame to GameFragment::class.java, menu().buttonRules to InfoFragment::class.java,
                menu().btnPolicy to PolicyFragment::class.java, menu().btnSettings to SettingsFragment::class.java)) {
            click(button)
            assertEquals(screen, current()!!.javaClass)
            (current() as? PolicyFragment)?.let { assertEquals("https://docs.host.example/", shadowOf(it.binding.webViewIn).lastLoadedUrl) }
            // Pops synchronously, so the next button is clicked from the menu again.
            activity.supportFragmentManager.popBackStackImmediate()
            assertTrue(current() is MenuFragment)
        }
        // Exit finishes the activity and ends the process (caught here before it does).
        @Suppress("DEPRECATION") System.setSecurityManager(object : SecurityManager() {
            // Allows every other permission check, so that only exit is affected.
            override fun checkPermission(perm: Permission) {}
            // Turns System.exit into an exception, which the click passes up to assertThrows.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { menu().btnExit.performClick() }
        } finally {
            // Runs in finally, so later tests never run under this manager.
            @Suppress("DEPRECATION") System.setSecurityManager(null)
        }
        // Because exit threw, nothing after it ran; finishing must therefore have been requested
        // before the exit call.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun levelMapOpensStoredLevelsMarksBonusLevelsAndIgnoresLockedOnes() {
        // With 3 stored, levels 1 to 4 (indices 0 to 3) are open, one more than the stored number.
        put("levels_available_key", 3)
        val game = map()
        val available = R.drawable.bg_level_available
        val special = R.drawable.bg_level_special_available
        assertEquals(listOf(available, available, available, special) + List(8) { R.drawable.bg_level_locked },
            buttons(game).map { res(it.background) })
        // Index 5 is locked, so the click leaves the map showing.
        assertSame(game, play(game, 5))
        assertTrue(play(game, 3) is LevelOneFragment)
        // currentLevel is the clicked index plus one: index 3 gives 4.
        assertEquals(4, GameState.currentLevel)
        activity.supportFragmentManager.popBackStackImmediate()
        assertTrue(play(game, 1) is LevelTwoFragment)
        assertEquals(2, GameState.currentLevel)
        activity.supportFragmentManager.popBackStackImmediate()
        // Raising progress while the map is showing updates its backgrounds without reopening the
        // map.
        put("levels_available_key", 11)
        until { res(buttons(game)[11].background) == special }
        // Bonus levels are every fourth one: indices 3, 7 and 11, that is levels 4, 8 and 12.
        assertEquals(listOf(3, 7, 11), buttons(game).indices.filter { res(buttons(game)[it].background) == special })
    }

    @Test
    fun levelMapShowsPointsAndRecordAndTheRecordFollowsThePoints() {
        // On this screen, timerText shows the record and pointsText shows the current points.
        put("record_points", 50)
        put("points", 30)
        val b = map().binding.value as app.databinding.GameScreenBinding
        until { b.pointsText.text == "30" && b.timerText.text == "50" }
        // 70 beats the record of 50, so the record is stored as 70 and displayed.
        put("points", 70)
        until { b.pointsText.text == "70" && stored("record_points") == "70" && b.timerText.text == "70" }
    }

    @Test
    fun finishingAllLevelsShowsGameEndedAndResetsProgress() {
        put("points", 40)
        // 12 means every level is done, so the game button shows a dialog instead of the map.
        put("levels_available_key", 12)
        click(menu().btnGame)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        text(dialog, "Game ended")
        click(text(dialog, "YES!"))
        // YES! zeroes both points and progress, then returns to the menu.
        until { stored("points") == "0" && stored("levels_available_key") == "0" && current() is MenuFragment }
    }

    @Test
    fun cardLevelFlipsCardsKeepsPairsAndTurnsMismatchesBack() {
        // Level 1 is a card level with 20 cards, all face down at the start.
        val level = play(map(), 0) as LevelTwoFragment
        val cards = level.cardViews.value
        assertEquals(20, cards.size)
        assertTrue(cards.all { res(it.drawable) == back })
        val a = cards[0]
        val pair = cards.first { it !== a && it.tag == a.tag }
        val other = cards.first { it.tag != a.tag }
        click(a)
        click(other)
        // Each open card shows the face held in its tag.
        assertEquals(listOf(a.tag, other.tag), listOf(res(a.drawable), res(other.drawable)))
        click(pair) // waits while the mismatch is shown
        assertEquals(back, res(pair.drawable))
        // Advancing the looper clock 700 ms is enough for the mismatch to turn back face down.
        looper.idleFor(Duration.ofMillis(700))
        assertEquals(listOf(back, back), listOf(res(a.drawable), res(other.drawable)))
        click(a)
        click(pair)
        looper.idleFor(Duration.ofMillis(2300))
        assertEquals(listOf(a.tag, a.tag), listOf(res(a.drawable), res(pair.drawable)))
        // The looper clock moved 700 + 2300 ms = 3 s since the level opened, and the timer reads
        // that elapsed time, 3.
        assertEquals("3", level.binding.value.timerText.text)
    }

    @Test
    fun finishedCardLevelAddsPointsByTimeAndOpensTheNextLevel() {
        put("points", 5)
        val game = map()
        solve(play(game, 0) as LevelTwoFragment)
        // Solving level 1 at once adds the full 100 points: 5 + 100 = 105. Level 2 then becomes
        // clickable.
        until { stored("points") == "105" && current() === game && buttons(game)[1].hasOnClickListeners() }
        // Level 2 leaves 80 s for full points; 100 s cost 2 points a second over.
        val slow = play(game, 1) as LevelTwoFragment
        looper.idleFor(Duration.ofSeconds(100))
        solve(slow)
        // 100 s is 20 s over the limit; at 2 points a second that costs 40, so 60 is added: 105 +
        // 60 = 165. Progress becomes 2.
        until { stored("points") == "165" && stored("levels_available_key") == "2" && current() === game }
    }

    @Test
    fun bonusLevelOpensRandomCardsScoresTapsAndEndsWhenTimeIsUp() {
        put("points", 5)
        put("levels_available_key", 3)
        val game = map()
        val level = play(game, 3) as LevelOneFragment
        val b = level.binding.value
        val cards = level.cardViews.value
        fun open() = cards.filter { res(it.drawable) != back }
        // The bonus level counts down from 30 seconds.
        assertEquals("30", b.timerText.text)
        // single() asserts that exactly one card is open at the start.
        open().single()
        click(cards.first { it !in open() })
        assertEquals("0", b.pointsText.text)
        // Clicks animate and the looper's idling moves the clock: run it task by task to the next
        // opening and tap that card at once for the full 10.
        val before = open()
        var next: ImageView? = null
        // Tries at most 500 tasks and stops at the first card that opens after the snapshot in
        // before.
        for (i in 0 until 500) { looper.runOneTask(); next = (open() - before).firstOrNull() ?: continue; break }
        next!!.performClick()
        assertEquals("10", b.pointsText.text)
        // The tap scores 10 and closes the card.
        assertEquals(back, res(next.drawable))
        val seen = HashSet<View>()
        // 45 steps of 600 ms cover 27 s; each sample must show one or two open cards.
        repeat(45) {
            looper.idleFor(Duration.ofMillis(600))
            assertTrue(open().size in 1..2)
            seen += open()
        }
        // More than one distinct card opened, so the openings move between cards.
        assertTrue(seen.size > 1)
        assertSame(level, current())
        // 3 more seconds bring the total to 30 s, which ends the level.
        looper.idleFor(Duration.ofSeconds(3))
        // 5 + 10 = 15 points, and progress becomes 4 as the level hands back to the map.
        until { stored("points") == "15" && stored("levels_available_key") == "4" && current() === game }
    }

    @Test
    fun settingsStoreTheMusicFlagSetAlphasAndDriveThePlayer() {
        click(menu().btnSettings)
        val b = (current() as SettingsFragment).requireBinding()
        // With nothing stored, music is on: the chosen button is at full alpha and the other at
        // half.
        until { b.buttonTurnOnMusic.alpha == 1f && b.buttonTurnOffMusic.alpha == 0.5f }
        assertTrue(player.isPlaying)
        click(b.buttonTurnOffMusic)
        // Off stores false, swaps the alphas and stops the player.
        until { stored("is_music_on") == "false" && b.buttonTurnOnMusic.alpha == 0.5f && b.buttonTurnOffMusic.alpha == 1f }
        assertFalse(player.isPlaying)
        click(b.buttonTurnOnMusic)
        until { stored("is_music_on") == "true" && b.buttonTurnOnMusic.alpha == 1f && b.buttonTurnOffMusic.alpha == 0.5f }
        assertTrue(player.isPlaying)
        click(b.buttonBack)
        assertTrue(current() is MenuFragment)
    }

    @Test
    fun resetProgressHappensOnlyBehindTheWarningsYes() {
        put("points", 30)
        put("levels_available_key", 5)
        click(menu().btnSettings)
        val reset = (current() as SettingsFragment).requireBinding().buttonResetProgress
        click(reset)
        text(ShadowDialog.getLatestDialog(), "Warning")
        click(text(ShadowDialog.getLatestDialog(), "No"))
        // Zeroing must not happen after No, checked against the seeded 30 and 5.
        put("marker", 1) // writes run in order: anything No wrote is stored by now
        assertEquals(listOf("30", "5"), listOf(stored("points"), stored("levels_available_key")))
        click(reset)
        click(text(ShadowDialog.getLatestDialog(), "Yes"))
        // Yes zeroes both points and progress.
        until { stored("points") == "0" && stored("levels_available_key") == "0" }
    }

    @Test
    fun rulesShowTheGamesTextAndGoBack() {
        click(menu().buttonRules)
        val info = (current() as InfoFragment).binding.value
        // The rules text names the 5x4 board and the 12 levels.
        assertTrue(info.textInfo.text.contains("5x4 game board") && info.textInfo.text.contains("12 levels"))
        click(info.buttonBack)
        assertTrue(current() is MenuFragment)
    }

    @Test
    fun musicLoopsFromTheStartAndFollowsTheStoredFlag() {
        until { player.isPlaying }
        // The music starts at launch and loops.
        assertTrue(player.isLooping)
        // Writing the flag straight to the store, with no settings screen involved, also starts
        // and stops the player.
        put("is_music_on", false)
        until { !player.isPlaying }
        put("is_music_on", true)
        until { player.isPlaying }
    }
}
