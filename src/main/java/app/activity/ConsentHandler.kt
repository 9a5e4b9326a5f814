package app.activity

import androidx.core.view.WindowInsetsCompat

import androidx.room.RoomOpenHelper

import androidx.room.util.TableInfo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.webkit.ValueCallback

import androidx.appcompat.view.menu.BaseMenuPresenter
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.appcompat.view.menu.SubMenuBuilder
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.MenuItemHoverListener
import androidx.coordinatorlayout.widget.CoordinatorLayout

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.children
import kotlinx.coroutines.flow.MutableStateFlow

import app.consent.ConsentLambda
import app.util.CoroutineUtils
import com.appsflyer.AppsFlyerConversionListener
import com.sweerney.journeet.R
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.ui.components.UCImageView

import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.NoSuchElementException
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

import androidx.sqlite.db.SupportSQLiteDatabase

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

import androidx.viewpager.widget.ViewPager

import core.ConsentRegistry
import consent.adapter.AnalyticsManager
import banner.AnalyticsEventType
import banner.BannerContent
import banner.BannerState
import banner.ConsentDialog
import banner.ConsentView
import banner.DialogState
import banner.DismissDirection
import banner.DismissReason
import ui.layer.LayerView

// One column mapping of a foreign key, ordered by key id and then by its place in the key.
private class ForeignKeyColumn(val id: Int, val seq: Int, val from: String, val to: String) : Comparable<ForeignKeyColumn> {
    /**
     * Sorting by id and then seq groups the columns of each key and keeps them in key order, so
     * (id 1, seq 1) comes after (1, 0) and before (2, 0).
     */
    override fun compareTo(other: ForeignKeyColumn): Int = compareValuesBy(this, other, { it.id }, { it.seq })
}

/**
 * Only the constructors assign delegate, so an instance keeps one role for its whole life; the
 * ViewPager and attribution overrides below are empty.
 */
open class ConsentHandler : ViewPager.OnPageChangeListener, AppsFlyerConversionListener, MenuPresenter.Callback,
    MenuBuilder.Callback, MenuItemHoverListener, AnalyticsManager, OnApplyWindowInsetsListener {
    /**
     * Every role method casts this field; with the no-argument constructor it stays null and any
     * such cast fails.
     */
    @JvmField var delegate: Any? = null

    /**
     * Kind 8 gives a LinkedHashSet, and any other kind gives an ArrayList of capacity 20; the
     * header methods need the list, and Headers.newBuilder passes 0.
     */
    constructor(kind: Int) {
        delegate = when (kind) {
            8 -> LinkedHashSet<Any>()
            else -> ArrayList<Any>(20)
        }
    }

    /**
     * The caller must pass an object of the exact type the intended methods cast to, such as a
     * DialogState for dismissDialog or a Pair for the menu callbacks.
     */
    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    constructor()

    companion object {
        // Registered by MusicStartCoroutine; the image it returns goes to fileCallback.
        lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
        // Being a @JvmField in the companion, it is one shared slot for the whole process, and
        // null means no callback is held.
        @JvmField var fileCallback: ValueCallback<Array<Uri>>? = null

        // Compares the expected schema of `table_name` with the one found in the database.
        @JvmStatic
        fun validateTable(database: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
            val columns = HashMap<String, TableInfo.Column>(2)
            // Only key is in the primary key, at position 1; value has position 0, so it is not
            // part of the key, and both columns are non-null TEXT.
            columns["key"] = TableInfo.Column("key", "TEXT", true, 1, null, 1)
            columns["value"] = TableInfo.Column("value", "TEXT", true, 0, null, 1)
            // No foreign keys are expected, so any key found in the database makes the two tables
            // differ.
            val foreignKeys = HashSet<TableInfo.ForeignKey>(0)
            val indices = HashSet<TableInfo.Index>(1)
            // The expected index is non-unique and covers key in ascending order.
            indices.add(TableInfo.Index("index_table_name_key", false, listOf("key"), listOf("ASC")))
            val expected = TableInfo("table_name", columns, foreignKeys, indices)

            // A cursor with no result columns yields an empty map, which then fails against the
            // two expected columns.
            val tableColumns: Map<String, TableInfo.Column> = database.query("PRAGMA table_info(`table_name`)").use { cursor ->
                if (cursor.columnCount <= 0) {
                    emptyMap()
                } else {
                    val nameIndex = cursor.getColumnIndex("name")
                    val typeIndex = cursor.getColumnIndex("type")
                    val notNullIndex = cursor.getColumnIndex("notnull")
                    val pkIndex = cursor.getColumnIndex("pk")
                    val defaultValueIndex = cursor.getColumnIndex("dflt_value")
                    buildMap<String, TableInfo.Column> {
                        while (cursor.moveToNext()) {
                            val name: String = cursor.getString(nameIndex)
                            val type: String = cursor.getString(typeIndex)
                            val notNull = cursor.getInt(notNullIndex) != 0
                            // This is 0 for columns outside the primary key, and otherwise the
                            // column's 1-based position in the key.
                            val primaryKeyPosition = cursor.getInt(pkIndex)
                            // dflt_value can be SQL NULL, hence the nullable type.
                            val defaultValue: String? = cursor.getString(defaultValueIndex)
                            put(name, TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue, 2))
                        }
                    }
                }
            }

            val tableForeignKeys: Set<TableInfo.ForeignKey> = database.query("PRAGMA foreign_key_list(`table_name`)").use { cursor ->
                val idIndex = cursor.getColumnIndex("id")
                val seqIndex = cursor.getColumnIndex("seq")
                val tableIndex = cursor.getColumnIndex("table")
                val onDeleteIndex = cursor.getColumnIndex("on_delete")
                val onUpdateIndex = cursor.getColumnIndex("on_update")
                val fromIndex = cursor.getColumnIndex("from")
                val toIndex = cursor.getColumnIndex("to")
                // The first pass collects every row, and sorting puts each key's columns in seq
                // order for the second pass.
                val ordered = buildList<ForeignKeyColumn> {
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(idIndex)
                        val seq = cursor.getInt(seqIndex)
                        val from: String = cursor.getString(fromIndex)
                        val to: String = cursor.getString(toIndex)
                        add(ForeignKeyColumn(id, seq, from, to))
                    }
                }.sorted()
                // Rewinds before the first row, because the first pass left the cursor past the
                // end; without this the second loop would read nothing.
                cursor.moveToPosition(-1)
                buildSet<TableInfo.ForeignKey> {
                    while (cursor.moveToNext()) {
                        // Only a key's seq 0 row creates an entry. For example, rows (id 0, seq 0,
                        // a→x) and (id 0, seq 1, b→y) make one key with from [a, b] and to [x, y].
                        if (cursor.getInt(seqIndex) != 0) continue
                        val id = cursor.getInt(idIndex)
                        val fromColumns = ArrayList<String>()
                        val toColumns = ArrayList<String>()
                        // Filtering the sorted list keeps the from and to columns paired and in
                        // seq order.
                        for (entry in ordered.filter { it.id == id }) {
                            fromColumns.add(entry.from)
                            toColumns.add(entry.to)
                        }
                        val table: String = cursor.getString(tableIndex)
                        val onDelete: String = cursor.getString(onDeleteIndex)
                        val onUpdate: String = cursor.getString(onUpdateIndex)
                        add(TableInfo.ForeignKey(table, onDelete, onUpdate, fromColumns, toColumns))
                    }
                }
            }

            val tableIndices: Set<TableInfo.Index>? = database.query("PRAGMA index_list(`table_name`)").use indexList@{ cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                val originIndex = cursor.getColumnIndex("origin")
                val uniqueIndex = cursor.getColumnIndex("unique")
                if (nameIndex == -1 || originIndex == -1 || uniqueIndex == -1) {
                    return@indexList null
                }
                buildSet<TableInfo.Index> {
                    while (cursor.moveToNext()) {
                        // SQLite marks indexes made by CREATE INDEX with origin "c"; those backing
                        // UNIQUE or PRIMARY KEY constraints are skipped.
                        if ("c" != cursor.getString(originIndex)) continue
                        val indexName: String = cursor.getString(nameIndex)
                        val unique = cursor.getInt(uniqueIndex) == 1
                        // index_xinfo lists every column of the index, including entries that are
                        // not table columns.
                        val index = database.query("PRAGMA index_xinfo(`$indexName`)").use { infoCursor ->
                            val seqnoIndex = infoCursor.getColumnIndex("seqno")
                            val cidIndex = infoCursor.getColumnIndex("cid")
                            val columnNameIndex = infoCursor.getColumnIndex("name")
                            val descIndex = infoCursor.getColumnIndex("desc")
                            if (seqnoIndex == -1 || cidIndex == -1 || columnNameIndex == -1 || descIndex == -1) {
                                null
                            } else {
                                // Keying both maps by seqno returns columns and orders in index
                                // order, whatever order the rows arrive in.
                                val columnsMap = TreeMap<Int, String>()
                                val ordersMap = TreeMap<Int, String>()
                                while (infoCursor.moveToNext()) {
                                    // A negative cid marks the rowid or an expression rather than
                                    // a table column, so such rows are left out.
                                    if (infoCursor.getInt(cidIndex) < 0) continue
                                    val seq = infoCursor.getInt(seqnoIndex)
                                    val columnName: String = infoCursor.getString(columnNameIndex)
                                    // A desc value above zero marks a descending column; anything
                                    // else is ascending.
                                    val order = if (infoCursor.getInt(descIndex) > 0) "DESC" else "ASC"
                                    columnsMap[seq] = columnName
                                    ordersMap[seq] = order
                                }
                                TableInfo.Index(indexName, unique, columnsMap.values.toList(), ordersMap.values.toList())
                            }
                        } ?: return@indexList null
                        add(index)
                    }
                }
            }

            val found = TableInfo("table_name", tableColumns, tableForeignKeys, tableIndices)
            // The comparison relies on TableInfo equality over name, columns, foreign keys and
            // indices.
            if (expected != found) {
                val message = "table_name(com.sweerney.journeet.ddata.DbEntity).\n Expected:\n" + expected + "\n Found:\n" + found
                return RoomOpenHelper.ValidationResult(false, message)
            }
            return RoomOpenHelper.ValidationResult(true, null)
        }
    }

    /**
     * Needs the list role: it appends the untrimmed name and the trimmed value as adjacent
     * entries, so names sit at even positions and values at odd ones; duplicate names are kept.
     */
    fun addHeader(name: String, value: String) {
        @Suppress("UNCHECKED_CAST")
        val list = delegate as ArrayList<String>
        list.add(name)
        list.add(value.trim())
    }

    /**
     * toTypedArray copies the list, so later calls on this builder leave the returned Headers
     * unchanged.
     */
    fun build(): Headers {
        @Suppress("UNCHECKED_CAST")
        val b = delegate as ArrayList<String>
        return Headers(b.toTypedArray())
    }

    /**
     * Needs the Activity role; only its application context is passed on, to the registry or the
     * rebuilt components.
     */
    fun initConsent(onError: () -> Unit, onSuccess: () -> Any?) {
        val options = UsercentricsOptions(
            "USERCENTRICS_SETTINGS_ID",
            "",
            "latest",
            10000L,
            config.LogLevel.DEBUG,
            "",
            true
        )
        val activity = delegate as Activity
        val applicationContext = activity.applicationContext
        // The first run initializes the registry. Later runs replace its components with ones built
        // from the same options.
        if (!ConsentRegistry.initialized) {
            ConsentRegistry.initialize(options, applicationContext)
        } else {
            consent.DispatchTask(app.setup.SdkComponents(options, applicationContext), 12, null).invoke()
        }
        // The success and error handlers are wrapped and joined into one ConsentLambda, which
        // later receives the registry's instance.
        val listener = ConsentReadyCallback(this, onSuccess, 0)
        val callback = ConsentReadyCallback(1, onError)
        val callbackRunnable = ConsentLambda(listener, 8, callback)
        val holder = ConsentRegistry.instance
        val instance = holder.result
        // If the registry already holds a result, the handlers run now on the calling thread;
        // otherwise the runnable is added to the holder's callbacks list.
        if (instance != null) {
            callbackRunnable.invoke(instance)
        } else {
            holder.callbacks.add(callbackRunnable)
        }
    }

    /**
     * When some entry has b true, callback runs only if an entry with e equal to "AppsFlyer" also
     * has b true. When loaded is null, empty, or has no b true entry, consent is initialized
     * instead. For example, [(e "X", b true)] returns without calling callback, while [] calls
     * initConsent.
     */
    fun requireAppsFlyerConsent(loaded: List<UsercentricsServiceConsent>?, callback: () -> Any?) {
        var anyGranted = loaded != null && loaded.isNotEmpty()
        if (anyGranted && loaded != null) {
            anyGranted = false
            for (element in loaded) {
                if (element.b) {
                    anyGranted = true
                    break
                }
            }
        }
        if (anyGranted) {
            if (loaded == null || loaded.isEmpty()) return
            for (element in loaded) {
                if (element.e == "AppsFlyer" && element.b) {
                    callback.invoke()
                    return
                }
            }
            return
        }
        // ConsentReadyCallback(callback) becomes the error handler and callback the success handler.
        initConsent(ConsentReadyCallback(callback), callback)
    }

    override fun onAppOpenAttribution(map: Map<String, String>?) {}
    override fun onAttributionFailure(err: String?) {}

    /**
     * Needs the Function1 role; after logging, the function is called with an empty string, as on
     * success with no campaign.
     */
    override fun onConversionDataFail(err: String?) {
        val base = "AppsFlyer Error: "
        val cat = base.plus(err)
        CoroutineUtils.log(cat)
        @Suppress("UNCHECKED_CAST")
        val b = delegate as Function1<String, Unit>
        b.invoke("")
    }

    /**
     * The campaign value's toString is used, or an empty string when the map, the key or the value
     * is null; it is logged and then passed to the delegate.
     */
    override fun onConversionDataSuccess(map: Map<String, Any>?) {
        val obj = map?.get("campaign")
        var campaign = obj?.toString()
        if (campaign == null) campaign = ""
        val base = "Campaign: "
        val cat = base.plus(campaign)
        CoroutineUtils.log(cat)
        @Suppress("UNCHECKED_CAST")
        val b = delegate as Function1<String, Unit>
        b.invoke(campaign)
    }

    /**
     * Needs the DialogState role; the stored onDismiss handler receives the reason before the
     * dialog itself is dismissed.
     */
    fun dismissDialog(reason: DismissReason) {
        val state = delegate as DialogState
        @Suppress("UNCHECKED_CAST")
        val onDismiss = state.onDismiss as Function1<DismissReason, Unit>?
        onDismiss?.invoke(reason)
        state.onDismiss = null
        val dialog = state.dialog as ConsentDialog?
        if (dialog != null) {
            val ucUI = dialog.container
            if (ucUI != null) {
                val children = ucUI.contentView.children
                val iterator = children.iterator()
                // Only the first child of ucUI.contentView is checked. With no children this throws
                // NoSuchElementException.
                if (!iterator.hasNext()) {
                    throw NoSuchElementException("Sequence is empty.")
                }
                val view = iterator.next() as View
                when (view) {
                    is ConsentView -> {
                        // Cancels any image load still running for the first-layer close button.
                        val closeButton = view.findViewById<View>(R.id.ucHeaderCloseButton) as UCImageView?
                        if (closeButton != null) {
                            val imageTask = closeButton.loadJob
                            if (imageTask != null) {
                                imageTask.cancel()
                            }
                        }
                    }
                    is LayerView -> {
                        // The same cancellation for the second-layer close button.
                        val closeButton = view.findViewById<View>(R.id.ucSecondLayerCloseButton) as UCImageView?
                        if (closeButton != null) {
                            val imageTask = closeButton.loadJob
                            if (imageTask != null) {
                                imageTask.cancel()
                            }
                        }
                    }
                }
            }
            val dismissAction = dialog.dismissAnimation
            val handled = if (dismissAction != null) {
                val dismissCallback = dialog::dismiss
                // When dismissAction.animated is false the dialog is dismissed at once. Otherwise
                // dismissal is handed to dismissAction.play together with DismissDirection.d.
                if (!dismissAction.animated) {
                    dismissCallback.invoke()
                } else {
                    dismissAction.play(DismissDirection.d, dismissCallback)
                }
                Unit
            } else {
                null
            }
            // Without a dismiss action, dialog.dismiss() is called directly.
            if (handled == null) {
                dialog.dismiss()
            }
        }
        // Both the dialog state and the shared BannerState are reset whether or not a dialog was
        // present.
        state.dialog = null
        state.onDismiss = null
        BannerState.b = null
        // A new flow is assigned rather than a value emitted, so anything still collecting the old
        // flow sees no change.
        BannerState.content = MutableStateFlow(BannerContent.d)
        BannerState.c = null
    }

    /**
     * Names sit at even indexes and are matched ignoring case; on a match, the name and its value
     * are removed, and the net zero step re-checks the same index. For example, with
     * [A,1,a,2,B,3], removing "a" leaves [B,3].
     */
    fun removeHeader(name: String) {
        var i = 0
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val list = delegate as ArrayList<String>
            if (i >= list.size) break
            val item = list[i]
            if (name.equals(item, ignoreCase = true)) {
                list.removeAt(i)
                list.removeAt(i)
                i -= 2
            }
            i += 2
        }
    }

    /**
     * Closing a submenu also closes its root menu, and then the presenter's own callback, if set,
     * is told.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is SubMenuBuilder) {
            menu.rootMenu.close(false)
        }
        val menuCallback = (delegate as BaseMenuPresenter).callback
        menuCallback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val popup = delegate as BaseMenuPresenter
        // The presenter's own menu is the root of every menu it shows.
        val ancestor = subMenu.rootMenu
        if (subMenu === ancestor) return false

        // Any menu other than the root is assumed to be a SubMenuBuilder; another type fails this
        // cast.
        subMenu as SubMenuBuilder
        val callback = popup.callback
        // With no presenter callback, the submenu is reported as not opened.
        return if (callback != null) callback.onOpenSubMenu(subMenu) else false
    }

    // The hover kind holds the popup's handler and the menus it shows, in cascade order.
    override fun onItemHoverEnter(menu: MenuBuilder, itemImpl: MenuItem) {
        @Suppress("UNCHECKED_CAST")
        val hover = delegate as Pair<Handler, List<MenuBuilder>>
        // A null token removes every pending callback, so only the most recent hover can still
        // fire.
        hover.first.removeCallbacksAndMessages(null)
        val list = hover.second
        val size = list.size
        var j = -1
        for (index in 0 until size) {
            val info = list[index]
            if (menu === info) {
                j = index
                break
            }
        }
        // A hover on a menu that is not in the cascade list does nothing further.
        if (j == -1) return

        val nextIndex = j + 1
        // This is the menu shown just after the hovered one, or null when the hovered menu is
        // last.
        val next = if (nextIndex < list.size) list[nextIndex] else null

        // Closes the menu shown after this one, then opens the hovered item's submenu if it has one.
        val menuCallback = Runnable {
            next?.close(false)
            if (itemImpl.isEnabled && itemImpl.hasSubMenu()) {
                menu.performItemAction(itemImpl, MenuBuilder.FLAG_KEEP_OPEN_ON_SUBMENU_OPENED)
            }
        }

        val whenStarted = SystemClock.uptimeMillis()
        // postAtTime uses the uptime clock, so the base must be uptimeMillis. For example, a hover
        // at 5000 ms runs the callback at 5200 ms unless an exit or another enter cancels it
        // first.
        val whenUpdate = whenStarted + 200L
        // Posted with the menu as its token, so onItemHoverExit can cancel just this menu's pending callback.
        hover.first.postAtTime(menuCallback, menu, whenUpdate)
    }

    override fun onItemHoverExit(menu: MenuBuilder, itemImpl: MenuItem) {
        @Suppress("UNCHECKED_CAST")
        val hover = delegate as Pair<Handler, List<MenuBuilder>>
        // Only callbacks posted with this menu as their token are cancelled; other menus' pending
        // callbacks stay.
        hover.first.removeCallbacksAndMessages(menu)
    }

    // The menu-builder kind holds the menu view's builder callback and its item click listeners.
    override fun onMenuModeChange(menu: MenuBuilder) {
        @Suppress("UNCHECKED_CAST")
        val menuView = delegate as Pair<MenuBuilder.Callback?, CopyOnWriteArrayList<ActionMenuView.OnMenuItemClickListener>?>
        val callback = menuView.first
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    override fun trackEvent(event: AnalyticsEventType) {
        // Needs the AnalyticsManager role and forwards each event unchanged.
        val eventSink = delegate as AnalyticsManager
        eventSink.trackEvent(event)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * The second element is declared as a List, but it is cast to CopyOnWriteArrayList, so it must
     * be one at runtime. With no listener list the item is reported as not handled.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
        @Suppress("UNCHECKED_CAST")
        val menuView = delegate as Pair<MenuBuilder.Callback?, List<ActionMenuView.OnMenuItemClickListener>?>
        val callback = menuView.second
        return if (callback != null) {
            @Suppress("UNCHECKED_CAST")
            val list = callback as CopyOnWriteArrayList<Any>
            var hit = false
            // The loop walks a CopyOnWriteArrayList snapshot and stops at the first element whose
            // onMenuItemClick is true.
            for (element in list) {
                if ((element as ActionMenuView.OnMenuItemClickListener).onMenuItemClick(menuItem)) {
                    hit = true
                    break
                }
            }
            hit
        } else {
            false
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val coordinator = delegate as CoordinatorLayout
        val window = coordinator.lastWindowInsets
        // Objects.equals also handles a null lastWindowInsets, which counts as different from any
        // non-null insets.
        val valid = Objects.equals(window, insets)
        if (!valid) {
            // The layout's last insets and its status-bar-background flag have no public setter,
            // so the layout keeps them only when its own listener runs.
            val p = insets.systemWindowInsetTop
            val hasInsets = p > 0
            val isBg = if (!hasInsets) {
                // Drawing is turned off only when there is no top inset and no background. For
                // example, a top inset of 0 with a null background gives setWillNotDraw(true),
                // while any top inset keeps drawing on.
                coordinator.getBackground() == null
            } else {
                false
            }
            coordinator.setWillNotDraw(isBg)
            var fits = insets
            if (!fits.isConsumed) {
                val view = coordinator
                val cnt = view.getChildCount()
                var i = 0
                while (true) {
                    if (i >= cnt) break
                    val child = view.getChildAt(i)
                    // Only children that fit system windows and have a behavior are offered the
                    // insets, in child order; once one consumes them, the rest get none.
                    if (child.getFitsSystemWindows()) {
                        val lp = child.layoutParams as CoordinatorLayout.LayoutParams
                        val anchor = lp.behavior
                        if (anchor != null) {
                            fits = anchor.onApplyWindowInsets(coordinator, child, fits)
                            if (fits.isConsumed) break
                        }
                    }
                    i = i + 1
                }
            }
            // A layout pass is requested so that children are placed for the new insets.
            coordinator.requestLayout()
            // New insets are returned as the behaviours leave them.
            return fits
        }
        // Equal insets are returned unchanged, not consumed.
        return insets
    }
}
