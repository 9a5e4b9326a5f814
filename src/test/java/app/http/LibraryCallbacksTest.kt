/*
 * Robolectric tests that drive library callback adapters as their callers do. ConsentHandler
 * serves as menu presenter, menu and hover callback, insets listener and page listener.
 * DialogBuilder serves as a bottom sheet accessibility command and as a pooled char buffer. The
 * tests also cover AsyncStartupInitializer's emoji font loading and the ClickHandler cases. Each
 * test builds real framework objects, records what the callbacks do in lists and asserts on those
 * lists.
 */
package app.http

import android.content.*
import android.content.pm.*
import android.database.MatrixCursor
import android.graphics.Typeface
import android.net.Uri
import android.os.*
import android.view.View
import androidx.appcompat.app.*
import androidx.appcompat.view.menu.*
import androidx.appcompat.widget.ActionMenuView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.*
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_EXPAND
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import androidx.viewpager.widget.ViewPager
import app.activity.ConsentHandler
import app.game.DatabaseSession
import app.startup.AsyncStartupInitializer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.datepicker.MaterialDatePicker
import com.usercentrics.sdk.ui.components.UCToggle
import com.usercentrics.sdk.ui.secondLayer.component.footer.*
import common.LoadCallback
import json.CharBufferPool
import language.LanguagePopup
import theme.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import ui.dialog.DialogBuilder
import ui.callback.ClickHandler
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.*

/** Callback and dialog kinds, click cases, emoji loader: each called as its caller calls it. */
@RunWith(RobolectricTestRunner::class)
class LibraryCallbacksTest {
    private val ctx = RuntimeEnvironment.getApplication()
    // idleFor moves the paused main looper's clock forward by ms and runs the tasks due by then; 0
    // runs only what is due now.
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // A BaseMenuPresenter with inert members. Its callback records "close <all>" on close and
    // "open" when asked to open a submenu, answering true.
    private fun presenter(events: MutableList<String>) = object : BaseMenuPresenter(ctx, 0, 0) {
        override fun bindItemView(i: MenuItemImpl, v: MenuView.ItemView) {}
        override fun onSaveInstanceState(): Parcelable? = null
        override fun onRestoreInstanceState(p: Parcelable?) {}
    }.apply {
        setCallback(object : MenuPresenter.Callback {
            override fun onCloseMenu(menu: MenuBuilder, all: Boolean) { events += "close $all" }
            override fun onOpenSubMenu(sub: MenuBuilder): Boolean { events += "open"; return true }
        })
    }

    @Test
    fun menuPresenterCallbackForwards() {
        val events = mutableListOf<String>()
        val cb: MenuPresenter.Callback = ConsentHandler(presenter(events))
        val root = MenuBuilder(ctx)
        val sub = root.addSubMenu("s") as MenuBuilder
        cb.onCloseMenu(root, true)
        // The root menu is not passed on and gets false; only the submenu reaches the presenter's
        // callback.
        assertFalse(cb.onOpenSubMenu(root))
        assertTrue(cb.onOpenSubMenu(sub))
        assertEquals(listOf("close true", "open"), events)
    }

    @Test
    fun menuBuilderCallbackStopsAtFirstHandler() {
        val hits = mutableListOf<Int>()
        // Answers false for item selection and records 0 when the menu mode changes.
        val inner = object : MenuBuilder.Callback {
            override fun onMenuItemSelected(m: MenuBuilder, i: android.view.MenuItem) = false
            override fun onMenuModeChange(m: MenuBuilder) { hits += 0 }
        }
        val menu = MenuBuilder(ctx)
        val item = menu.add("a")
        // Three listeners record their number; only the second answers true, and only for this
        // item.
        val listeners = CopyOnWriteArrayList((1..3).map { n -> ActionMenuView.OnMenuItemClickListener { hits += n; it === item && n == 2 } })
        val cb: MenuBuilder.Callback = ConsentHandler(inner to listeners)
        assertTrue(cb.onMenuItemSelected(menu, item))
        // Dispatch stops at the first true answer, so listener 3 never runs.
        assertEquals(listOf(1, 2), hits)
        cb.onMenuModeChange(menu)
        assertEquals(listOf(1, 2, 0), hits)
        // With neither a callback nor listeners, selection reports false.
        assertFalse(ConsentHandler(null to null).onMenuItemSelected(menu, item))
    }

    @Test
    fun hoverOpensSubMenuLaterAndExitCancels() {
        val first = MenuBuilder(ctx)
        val next = MenuBuilder(ctx)
        var opened = 0
        val item = first.addSubMenu("s").item.apply { setOnMenuItemClickListener { opened++; true } }
        val events = mutableListOf<String>()
        next.addMenuPresenter(presenter(events))
        // Hover handling posts to a main-looper Handler; first and next form its menu list.
        val hover = ConsentHandler(Handler(Looper.getMainLooper()) to listOf(first, next))
        hover.onItemHoverEnter(first, item)
        idle(100)
        assertEquals(0, opened)
        idle(150)
        // By 250 ms the item has opened once, and next's presenter has reported a close with all
        // set to false.
        assertEquals(1, opened)
        assertEquals(listOf("close false"), events)
        hover.onItemHoverEnter(first, item)
        hover.onItemHoverExit(first, item)
        // Exiting before the delay cancels the pending open.
        idle(500)
        // A menu outside the list opens nothing, so the count stays 1.
        hover.onItemHoverEnter(MenuBuilder(ctx), item)
        idle(500)
        assertEquals(1, opened)
    }

    @Test
    fun insetsSetCoordinatorDrawing() {
        val layout = CoordinatorLayout(ctx)
        ViewCompat.setOnApplyWindowInsetsListener(layout, ConsentHandler(layout))
        var behaviourTop = 0
        // CoordinatorLayout passes insets to a child's behavior only when that child fits system
        // windows.
        layout.addView(View(ctx).apply { fitsSystemWindows = true }, CoordinatorLayout.LayoutParams(1, 1).apply {
            behavior = object : CoordinatorLayout.Behavior<View>() {
                override fun onApplyWindowInsets(c: CoordinatorLayout, child: View, insets: WindowInsetsCompat) =
                    insets.also { behaviourTop = it.systemWindowInsetTop }
            }
        })
        fun apply(top: Int) = ViewCompat.dispatchApplyWindowInsets(layout,
            WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build())
        // A 24 px top inset comes back with its top intact, reaches the behavior, and makes the
        // layout draw.
        assertEquals(24, apply(24).systemWindowInsetTop)
        assertEquals(24, behaviourTop)
        assertFalse(layout.willNotDraw())
        apply(0)
        // With no inset and no background, the layout skips drawing.
        assertTrue(layout.willNotDraw())
        layout.setBackgroundColor(0xff000000.toInt())
        apply(0)
        // A background keeps the layout drawing even with no inset.
        assertFalse(layout.willNotDraw())
        // Only checks that the page listener's three callbacks return without throwing.
        ConsentHandler().also(ViewPager(ctx)::addOnPageChangeListener).run { onPageScrolled(0, 0f, 0); onPageSelected(1); onPageScrollStateChanged(0) }
    }

    @Test
    fun bottomSheetKindSetsState() {
        val behavior = BottomSheetBehavior<View>()
        val view = View(ctx)
        // DialogBuilder is the accessibility command here, and the behavior is attached to no
        // view.
        ViewCompat.replaceAccessibilityAction(view, ACTION_EXPAND, null, DialogBuilder(behavior, STATE_EXPANDED))
        assertTrue(ViewCompat.performAccessibilityAction(view, ACTION_EXPAND.id, null))
        assertEquals(STATE_EXPANDED, behavior.state)
    }

    @Test
    fun charBufferGrowsAndReturnsToPool() {
        // The pool is static, so its arrays and count are reset to keep other tests from skewing
        // the sums.
        CharBufferPool.arrays.clear(); CharBufferPool.totalChars = 0
        val buf = DialogBuilder().apply { holder = CharBufferPool.take() }
        val long = "x".repeat(200)
        // Pieces join in order, and the empty string adds nothing.
        listOf("", long, "{}").forEach(buf::append)
        assertEquals("$long{}", buf.toString())
        // The array held after the appends is the one that is released and later taken back.
        val array = buf.holder as CharArray
        buf.release()
        // Releasing returns the array to the pool, whose character total becomes the array's size.
        assertEquals(array.size, CharBufferPool.totalChars)
        assertSame(array, CharBufferPool.take())
        // Taking from the pool hands out that same array and lowers the total to 0.
        assertEquals(0, CharBufferPool.totalChars)
        DialogBuilder().apply { holder = CharArray(CharBufferPool.maxChars) }.release()
        assertEquals(0, CharBufferPool.totalChars)
        // An array of maxChars characters is not kept, so the total and the list stay empty.
        assertTrue(CharBufferPool.arrays.isEmpty())
    }

    @Test
    fun emojiLoaderFailsOfflineOnItsThread() {
        val result = LinkedBlockingQueue<String>()
        // With no emoji font provider installed, loading fails on the initializer's own thread,
        // named EmojiCompatInitializer.
        AsyncStartupInitializer(ctx, 1).initialize(object : LoadCallback {
            // A success would add "?" and fail the comparison.
            override fun onLoaded(metadata: ByteBuffer) { result += "?" }
            override fun onFailed(throwable: Throwable?) { result += "${Thread.currentThread().name}: ${throwable?.message}" }
        })
        assertEquals("EmojiCompatInitializer: EmojiCompat font provider not available on this device.",
            result.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun emojiLoaderReadsSystemProviderFontOnItsThread() {
        shadowOf(ctx.packageManager).run {
            // The provider's app must be a system app, because the default emoji config accepts
            // only those. Its signatures become the font request's certificates.
            installPackage(PackageInfo().apply { packageName = "sys"; signatures = arrayOf(Signature("0102"))
                applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM } })
            addOrUpdateProvider(ProviderInfo().apply { authority = "fonts"; packageName = "sys"; name = "p" })
            // The filter makes the provider answer the emoji font load action.
            addIntentFilterForProvider(ComponentName("sys", "p"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        }
        Robolectric.setupContentProvider(FontProvider::class.java, "fonts")
        val result = LinkedBlockingQueue<String>()
        AsyncStartupInitializer(ctx, 1).initialize(object : LoadCallback {
            // The loaded buffer is decoded as UTF-8 and compared with the text in the provider's
            // file.
            override fun onLoaded(b: ByteBuffer) { result += Thread.currentThread().name + ": " + Charsets.UTF_8.decode(b) }
            override fun onFailed(t: Throwable?) { result += "$t" }
        })
        assertEquals("EmojiCompatInitializer: font", result.poll(10, TimeUnit.SECONDS))
    }

    private class FontProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns a row only for a query whose first argument is the emoji font name, so other
         * queries find no font.
         */
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { if (a!![0] == "emojicompat-emoji-font") addRow(arrayOf(1)) }
        /**
         * Writes "font" into cacheDir/f and opens it read-only; those four bytes are what the
         * loader receives.
         */
        override fun openFile(u: Uri, m: String) =
            ParcelFileDescriptor.open(context!!.cacheDir.resolve("f").apply { writeText("font") }, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(u: Uri) = null
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun clickCases0And1And8To10() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = AlertDialog.Builder(activity).show()
        val got = mutableListOf<String?>()
        // Case 0 dismisses the session's dialog and runs its callback, which records "0".
        ClickHandler(0, DatabaseSession(activity).apply { payload = dialog; callback = { got += "0" } }).onClick(View(activity))
        assertFalse(dialog.isShowing)

        val picker = MaterialDatePicker.Builder.datePicker().build()
        picker.showNow(activity.supportFragmentManager, "date")
        ClickHandler(1, picker).onClick(View(activity))
        // Removing the picker fragment needs the main looper to run.
        idle()
        assertFalse(picker.isAdded)

        val toggle = UCToggle(activity)
        // Case 8 flips the toggle: it is checked after one click and unchecked after the second.
        ClickHandler(8, toggle).run { onClick(toggle); assertTrue(toggle.isChecked); onClick(toggle) }
        assertFalse(toggle.isChecked)

        val b = ButtonStyle(null, null, null)
        // A theme of nulls and zeros, only enough to construct the popup.
        val theme = Theme(ShapeStyle(null, null, null, null, null, null, null, null, null, 0),
            FontConfig(Typeface.DEFAULT, Typeface.DEFAULT, TextSizes(1f, 1f, 1f, 1f)), null, ButtonTheme(b, b, b, b, b), 0)
        val popup = LanguagePopup(activity, theme).apply { listener = { got += it } }
        fun click(tag: Any?) {
            // The popup window gets a content view and is shown before each click, so its
            // dismissal can be checked.
            popup.popupWindow.run { contentView = View(activity); showAtLocation(activity.window.decorView, 0, 0, 0) }
            ClickHandler(9, popup).onClick(View(activity).apply { this.tag = tag })
            assertFalse(popup.popupWindow.isShowing)
        }
        // An Int tag closes the popup but reaches no listener; the String "de" is passed on.
        click(7)
        click("de")
        // The footer's "more" click reaches its view model as MANAGE_SETTINGS.
        val footer = UCSecondLayerFooter(activity).apply { viewModel = UCSecondLayerFooterViewModel { got += it.name } }
        ClickHandler(10, footer).onClick(footer)
        assertEquals(listOf("0", "de", "MANAGE_SETTINGS"), got)
    }
}
