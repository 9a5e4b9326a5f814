/*
 * Static helpers for Android views, color parsing, array slices and a byte-string trie encoder,
 * plus instance methods that read and write view alpha and view flags. Most helpers stand alone.
 * The shared state lives in companion fields. linkTextView carries one text view across successive
 * showHtmlLinkText calls on the same container. canUseAlphaApi sends every alpha call to the plain
 * View property after the first NoSuchMethodError. viewFlagsField caches a reflected field that is
 * looked up once. writeTrie calls itself to lay out nested nodes, and showSnackbar builds a
 * Snackbar and then queues it through the shared SnackbarManager while holding its lock.
 */
package app.consent.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.game.AttributionTracker
import app.util.CoroutineUtils
import bytes.Buffer
import bytes.ByteStringSegment
import com.google.android.material.R
import com.google.android.material.snackbar.SnackbarContentLayout
import com.usercentrics.sdk.ui.components.UCTextView
import compat.AlphaAccess
import links.HtmlLinkHandler
import logging.Logger
import manager.SnackbarManager
import snackbar.Snackbar
import snackbar.SnackbarRecord
import theme.HtmlText
import theme.ShapeStyle
import units.dpToPx
import ui.overlay.ContainerLayout
import ui.overlay.MatchWidthLayoutParams
import java.lang.reflect.Field

abstract class ViewUtils {

    companion object {
        @JvmField
        var flag: Boolean = false

        /**
         * Set and read only by showHtmlLinkText; it holds the last text view that method created,
         * which is reused for as long as its parent is the container passed in.
         */
        @JvmField
        var linkTextView: UCTextView? = null

        /**
         * Shared by every instance: once either alpha method hits NoSuchMethodError, all later
         * calls on any instance go straight to View.alpha.
         */
        @JvmField
        var canUseAlphaApi: Boolean = true

        /**
         * Cached result of the reflective lookup in setViewFlags; it stays null if View has no
         * such field.
         */
        @JvmField
        var viewFlagsField: Field? = null

        /**
         * Set after the first lookup attempt whether or not the field was found, so the lookup
         * never runs twice.
         */
        @JvmField
        var viewFlagsFieldReady: Boolean = false

        @JvmStatic
        fun getInstance(activity: Activity): AttributionTracker {
            // The first read skips the lock once an instance exists. The second read, inside the
            // lock, keeps two threads that both saw null from each building a tracker. The lock is
            // the shared Unit singleton, so any other code locking Unit contends with this.
            val current = AttributionTracker.instance
            if (current != null) return current
            synchronized(Unit) {
                val existing = AttributionTracker.instance
                if (existing == null) {
                    return AttributionTracker(activity).also { AttributionTracker.instance = it }
                }
                return existing
            }
        }

        @JvmStatic
        fun walkParents(
            inputConnection: InputConnection?,
            editorInfo: EditorInfo,
            view: View
        ) {
            // Runs only when there is a connection and the editor has no hint. The loop climbs to
            // the topmost View ancestor and stops at the first parent that is not a View, such as
            // the view root.
            if (inputConnection != null && editorInfo.hintText == null) {
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        fun parseHexColor(colorString: String): Int? {
            val color = try {
                // A missing leading '#' is added, so "FF0000" and "#FF0000" parse the same way.
                // Any parse failure is logged and returns null rather than throwing.
                if (colorString.startsWith("#")) {
                    Color.parseColor(colorString)
                } else {
                    Color.parseColor("#$colorString")
                }
            } catch (e: Throwable) {
                Logger.instance.log("Error when parsing color with HEX<$colorString>", e)
                null
            }
            return color
        }

        @JvmStatic
        fun dpToPx(dp: Number, context: Context): Float = CoroutineUtils.toPxFloat(dp.toFloat(), context)

        @JvmStatic
        fun dpToPxInt(context: Context, dp: Int): Int = CoroutineUtils.toPx(context, dp)

        @JvmStatic
        fun requiresBody(method: String): Boolean {
            // Case-sensitive: only exactly "GET" and "HEAD" count as bodiless, so "get" returns
            // true.
            return method != "GET" && method != "HEAD"
        }

        @JvmStatic
        fun findViewByIdRecursive(view: View?, id: Int): View? {
            // The given view itself is never matched. Only its children's subtrees are searched,
            // each through findViewById, and the first hit in child order wins. A view that is not
            // a group, or no match, gives null.
            if (view !is ViewGroup) {
                return null
            }
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val found = view.getChildAt(i).findViewById<View>(id)
                if (found != null) {
                    return found
                }
            }
            return null
        }

        @JvmStatic
        fun createBackground(uiStyle: ShapeStyle, context: Context): GradientDrawable {
            val gradientDrawable = GradientDrawable()
            // Shape 0 is GradientDrawable's rectangle, rounded here by a 4 dp radius and outlined
            // by a 1 dp stroke in the style's stroke color.
            gradientDrawable.setShape(0)
            gradientDrawable.setCornerRadius(context.dpToPx(4).toFloat())
            gradientDrawable.setStroke(context.dpToPx(1), uiStyle.strokeColor)
            // A null fill color falls back to -1, which as an ARGB int has all bits set: opaque
            // white.
            gradientDrawable.setColor(uiStyle.fillColor ?: -1)
            return gradientDrawable
        }

        @JvmStatic
        fun touchHtmlLinks(htmlLinkHandler: HtmlLinkHandler) {
            // Only queries the link content; nothing is kept from it.
            htmlLinkHandler.content()
            htmlLinkHandler.content()
            htmlLinkHandler.content()
            htmlLinkHandler.content()
            htmlLinkHandler.content()
        }

        @JvmStatic
        fun parseBooleanChar(c: Char): Boolean? {
            // Accepts only Y/y and N/n; any other char, such as ' ' or '1', gives null.
            return if (c == 'N' || c == 'n') {
                false
            } else if (c == 'Y' || c == 'y') {
                true
            } else {
                null
            }
        }

        @JvmStatic
        fun fillNulls(
            objArr: Array<Any?>,
            fromIndex: Int,
            toIndex: Int
        ) {
            // toIndex is exclusive. An index past the array end throws
            // ArrayIndexOutOfBoundsException, and any slots before it have already been nulled by
            // then.
            for (i in fromIndex until toIndex) {
                objArr[i] = null
            }
        }

        @JvmStatic
        fun sliceEquals(
            objArr: Array<Any?>,
            fromIndex: Int,
            length: Int,
            list: List<*>
        ): Boolean {
            // A size mismatch returns false without comparing. Elements are compared with equals,
            // so distinct but equal objects match, and null matches null.
            if (length == list.size) {
                for (i in 0 until length) {
                    if (objArr[fromIndex + i] != list[i]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun sliceToString(
            objArr: Array<Any?>,
            fromIndex: Int,
            length: Int,
            collection: Collection<*>
        ): String {
            // The capacity is only a guess of 3 chars per element plus the brackets; StringBuilder
            // grows as needed.
            val sb = StringBuilder(length * 3 + 2)
            sb.append("[")
            for (i in 0 until length) {
                if (i > 0) {
                    sb.append(", ")
                }
                val obj = objArr[fromIndex + i]
                // The identity check stops a collection that holds itself from recursing forever
                // through its own toString. For example, elements 1 and the collection give "[1,
                // (this Collection)]".
                if (obj === collection) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(obj)
                }
            }
            sb.append("]")
            return sb.toString()
        }

        @JvmStatic
        fun regionMatches(
            offset1: Int,
            offset2: Int,
            count: Int,
            bArr1: ByteArray,
            bArr2: ByteArray
        ): Boolean {
            // There are no bounds checks, so an offset plus count past either array's end throws.
            // A count of 0 returns true.
            for (i in 0 until count) {
                if (bArr1[i + offset1] != bArr2[i + offset2]) {
                    return false
                }
            }
            return true
        }

        /**
         * Encodes entries[fromIndex until toIndex) from byte position byteIndex onward as a trie
         * of 4-byte ints appended to node. nodeOffset is where node starts, in ints, within the
         * final output, which lets child pointers be absolute. Entries must be sorted so that
         * strings sharing a byte at each position sit next to each other, and each entry's depth
         * must be at least byteIndex. values gives each entry's result by matching index.
         */
        @JvmStatic
        fun writeTrie(
            nodeOffset: Long,
            node: Buffer,
            byteIndex: Int,
            entries: ArrayList<ByteStringSegment>,
            fromIndex: Int,
            toIndex: Int,
            values: ArrayList<Int>
        ) {
            var start = fromIndex
            var index = byteIndex
            // An empty range, or any entry whose depth is below the current index, is rejected
            // with IllegalArgumentException.
            if (start >= toIndex) {
                throw IllegalArgumentException("Failed requirement.".toString())
            }
            for (i in start until toIndex) {
                if (entries[i].depth < index) {
                    throw IllegalArgumentException("Failed requirement.".toString())
                }
            }
            var minByteString = entries[start]
            val maxByteString = entries[toIndex - 1]
            val prefixValue: Int
            // An entry whose depth equals the index ends at this node. Sorting puts a prefix
            // before its extensions, so that entry is the first one. Its value becomes the node's
            // prefix value and the scan moves past it. Otherwise prefixValue -1 marks that no
            // entry ends here.
            if (index == minByteString.depth) {
                prefixValue = values[start]
                start++
                minByteString = entries[start]
            } else {
                prefixValue = -1
            }
            // If the first and last entries differ at this index, the range splits and a select
            // node is written. If they are equal, sorting means all entries share that byte, and a
            // scan node is written.
            if (minByteString.byteAt(index) != maxByteString.byteAt(index)) {
                // Counts the distinct bytes at this index; for example, bytes a, a, b, c give 3.
                var rangeCount = 1
                for (i in start + 1 until toIndex) {
                    if (entries[i - 1].byteAt(index) != entries[i].byteAt(index)) {
                        rangeCount++
                    }
                }
                // Children go right after this node, which holds 2 header ints, rangeCount byte
                // ints and rangeCount result ints. For example, with node empty, nodeOffset 0 and
                // 3 ranges, the children start at int 8.
                val childNodesOffset = node.size / 4 + nodeOffset + 2 + rangeCount * 2
                node.writeInt(rangeCount)
                node.writeInt(prefixValue)
                for (i in start until toIndex) {
                    val rangeByte = entries[i].byteAt(index)
                    if (i == start || rangeByte != entries[i - 1].byteAt(index)) {
                        // Bytes are stored unsigned (0 to 255), in entry order, one per distinct
                        // value.
                        node.writeInt(rangeByte.toInt() and 0xff)
                    }
                }
                val childNodes = Buffer()
                var rangeStart = start
                while (rangeStart < toIndex) {
                    val rangeByte = entries[rangeStart].byteAt(index)
                    var rangeEnd = toIndex
                    for (i in rangeStart + 1 until toIndex) {
                        if (rangeByte != entries[i].byteAt(index)) {
                            rangeEnd = i
                            break
                        }
                    }
                    // A range of one entry that ends right after this byte stores its value
                    // directly. Any other range stores a negated absolute offset into childNodes
                    // and recurses there, so pointers are written as negative ints.
                    if (rangeStart + 1 == rangeEnd && index + 1 == entries[rangeStart].depth) {
                        node.writeInt(values[rangeStart])
                    } else {
                        node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
                        writeTrie(
                            childNodesOffset,
                            childNodes,
                            index + 1,
                            entries,
                            rangeStart,
                            rangeEnd,
                            values
                        )
                    }
                    rangeStart = rangeEnd
                }
                // Children are appended only after all of this node's ints, which matches the
                // offset computed above.
                node.writeAll(childNodes)
            } else {
                // Scan node: counts how many bytes from index onward the first and last entries
                // share, capped by the smaller depth. For example, "abc" and "abd" at index 0
                // share 2 bytes.
                val limit = minOf(minByteString.depth, maxByteString.depth)
                var prefixLength = 0
                var i = index
                while (i < limit && minByteString.byteAt(i) == maxByteString.byteAt(i)) {
                    prefixLength++
                    i++
                }
                // This node takes 2 header ints, prefixLength byte ints and one result int, which
                // is the extra 1.
                val childNodesOffset = node.size / 4 + nodeOffset + 2 + prefixLength + 1L
                // The negative count marks a scan node, while a select node starts with a positive
                // range count.
                node.writeInt(-prefixLength)
                node.writeInt(prefixValue)
                val prefixEnd = prefixLength + index
                while (index < prefixEnd) {
                    node.writeInt(minByteString.byteAt(index).toInt() and 0xff)
                    index++
                }
                // With one entry left, its depth must end exactly at the prefix, or
                // IllegalStateException is thrown; its value is then stored inline.
                if (start + 1 == toIndex) {
                    if (prefixEnd != entries[start].depth) {
                        throw IllegalStateException("Check failed.".toString())
                    }
                    node.writeInt(values[start])
                } else {
                    val childNodes = Buffer()
                    // childNodes is still empty here, so the pointer is simply the negated
                    // childNodesOffset.
                    node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
                    writeTrie(
                        childNodesOffset,
                        childNodes,
                        prefixEnd,
                        entries,
                        start,
                        toIndex,
                        values
                    )
                    node.writeAll(childNodes)
                }
            }
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // OR-ing the two values gives a negative result when either is negative, because the
            // sign bit survives. Comparing size - offset with byteCount avoids the overflow that
            // offset + byteCount could hit. For example, size 10, offset 4 and byteCount 7 give 6
            // < 7, so it throws.
            if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun resetLayoutParams(view: View?) {
            // When the parent is a FrameLayout or LinearLayout, the view's params are replaced
            // with MATCH_PARENT (-1) in both directions, and any margins or gravity are dropped.
            // Other parents leave the view unchanged. The method then recurses up each ancestor
            // and stops when a parent is not a View.
            if (view == null) return
            when (view.parent) {
                is FrameLayout -> {
                    FrameLayout.LayoutParams(-1, -1).also {
                        view.setLayoutParams(it)
                    }
                }
                is LinearLayout -> {
                    LinearLayout.LayoutParams(-1, -1).also {
                        view.setLayoutParams(it)
                    }
                }
            }
            val parent = view.parent
            resetLayoutParams(if (parent is View) parent else null)
        }

        @JvmStatic
        fun showSnackbar(rootView: ViewGroup, message: String) {
            var view: View? = rootView
            var parentGroup: ViewGroup? = null
            // Prefers a CoordinatorLayout or the content frame; otherwise the outermost FrameLayout.
            while (true) {
                if (view is CoordinatorLayout) {
                    parentGroup = view
                    break
                }
                if (view is FrameLayout) {
                    if (view.id == android.R.id.content) {
                        parentGroup = view
                        break
                    }
                    // A plain FrameLayout is remembered but the climb goes on, so a higher
                    // FrameLayout replaces it unless a CoordinatorLayout or the content frame ends
                    // the loop first.
                    parentGroup = view
                }
                if (view != null) {
                    val parent = view.parent
                    view = if (parent is View) parent else null
                }
                if (view == null) break
            }
            // Reached only when neither rootView nor any ancestor is a CoordinatorLayout or
            // FrameLayout.
            if (parentGroup == null) {
                throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
            }
            val layoutMessageContext = parentGroup.context
            val inflater = LayoutInflater.from(layoutMessageContext)
            val typedArrayObtainStyledAttributes = layoutMessageContext.obtainStyledAttributes(
                Snackbar.STYLE_ATTRS
            )
            // The two style attributes pick the layout to inflate: the first layout is used when
            // both resolve to a resource, otherwise the second.
            val resourceId = typedArrayObtainStyledAttributes.getResourceId(0, -1)
            val resourceId2 = typedArrayObtainStyledAttributes.getResourceId(1, -1)
            // Recycled right after the two reads, as TypedArray requires once its values have been
            // taken.
            typedArrayObtainStyledAttributes.recycle()
            val resourceId3 =
                if (resourceId != -1 && resourceId2 != -1) {
                    2131492955
                } else {
                    2131492904
                }
            val contentLayout = inflater.inflate(resourceId3, parentGroup, false) as SnackbarContentLayout
            val snackbar = Snackbar(layoutMessageContext, parentGroup, contentLayout, contentLayout)
            // The message goes on the first child of the snackbar view, cast to the inflated
            // content layout.
            val messageView = (snackbar.view.getChildAt(0) as SnackbarContentLayout).messageView
            messageView.text = message
            snackbar.duration = -1
            val mView = snackbar.view
            mView.setBackgroundResource(android.R.color.black)
            // Assumes the snackbar view's params are FrameLayout params; any other type throws
            // ClassCastException.
            val layoutParams2 = mView.layoutParams as FrameLayout.LayoutParams
            layoutParams2.gravity = 17
            // The message view is looked up again by the Material text id and then styled; the !!
            // throws if the layout lacks that id.
            val messageViews = snackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
            messageViews.setTextAlignment(4)
            messageViews.setTextSize(21.0f)
            messageViews.setMaxLines(10)
            messageViews.setTextColor(-1)
            snackbar.view.setLayoutParams(layoutParams2)
            val snackbarManager = SnackbarManager.getInstance()
            var duration = snackbar.duration
            // A duration of -2 passes through unchanged, and so does every duration below API 29.
            if (duration != -2 && Build.VERSION.SDK_INT >= 29) {
                // 3: the content has icons and text
                duration = snackbar.accessibilityManager.getRecommendedTimeoutMillis(duration, 3)
            }
            val callback = snackbar.callback
            // The queue changes happen under the manager's lock, and the manager's Locked-suffixed
            // methods are called only while holding it.
            synchronized(snackbarManager.lock) {
                // If this snackbar is already showing, only its duration changes: its pending
                // handler messages are removed and its timeout is scheduled again.
                if (snackbarManager.isCurrent(callback)) {
                    val snackbarToShow = snackbarManager.snackbarToShow as SnackbarRecord
                    snackbarToShow.duration = duration
                    (snackbarManager.handler as Handler).removeCallbacksAndMessages(snackbarToShow)
                    snackbarManager.scheduleTimeoutLocked(snackbarManager.snackbarToShow as SnackbarRecord)
                } else {
                    // Otherwise it becomes the next record, and the existing next record is reused
                    // when it already refers to the same callback.
                    val nextSnackbarRecord = snackbarManager.nextSnackbarRecord as SnackbarRecord?
                    if (nextSnackbarRecord != null && callback != null && nextSnackbarRecord.callback.get() === callback) {
                        nextSnackbarRecord.duration = duration
                    } else {
                        snackbarManager.nextSnackbarRecord = SnackbarRecord(duration, callback)
                    }
                    val snackbarToShow2 = snackbarManager.snackbarToShow as SnackbarRecord?
                    if (snackbarToShow2 == null || !snackbarManager.cancelSnackbarLocked(snackbarToShow2, 4)) {
                        snackbarManager.snackbarToShow = null
                        snackbarManager.showNextSnackbarLocked()
                    }
                }
            }
        }

        @JvmStatic
        fun showHtmlLinkText(
            container: ContainerLayout,
            htmlText: HtmlText,
            handler: HtmlLinkHandler
        ) {
            // The text view is shared across calls on one container. The first call on a container
            // creates it and adds it there. Later calls on that container only update its text.
            val ucTextView: UCTextView? = linkTextView
            // A new view is built when none is cached or the cached one sits in another container.
            // The old view is not removed from its parent.
            if (ucTextView == null || ucTextView.parent !== container) {
                val ucTextView2 = UCTextView(container.context)
                val text = handler.content().text
                handler.content()
                ucTextView2.setHtmlText(text, null, handler::onHtmlLinkClick)
                ucTextView2.applyTheme(htmlText)
                ucTextView2.setMovementMethod(LinkMovementMethod.getInstance())
                linkTextView = ucTextView2
                touchHtmlLinks(handler)

                // Full width with wrap-content height, and equal left and right margins taken from
                // a dimension resource.
                val marginLayoutParams: ViewGroup.MarginLayoutParams = MatchWidthLayoutParams(
                    -1,
                    -2
                )
                val dimensionPixelSize = container.getResources()
                    .getDimensionPixelOffset(2131100458)
                marginLayoutParams.setMargins(dimensionPixelSize, 0, dimensionPixelSize, 0)
                container.addView(linkTextView, marginLayoutParams)
                return
            }
            // Reuse path: the existing view keeps its theme and movement method, and only its HTML
            // and click handler are replaced.
            val text = handler.content().text
            handler.content()
            ucTextView.setHtmlText(text, null, handler::onHtmlLinkClick)
            touchHtmlLinks(handler)
        }
    }

    abstract fun getVisibleRect(): Rect

    /**
     * Tries AlphaAccess first. On NoSuchMethodError it clears the shared flag, so no later call on
     * any instance tries again, and then reads View.alpha.
     */
    open fun getAlphaCompat(view: View): Float {
        if (canUseAlphaApi) {
            try {
                return AlphaAccess.getAlpha(view)
            } catch (e: NoSuchMethodError) {
                canUseAlphaApi = false
            }
        }
        return view.alpha
    }

    /**
     * Same fallback as getAlphaCompat: after a NoSuchMethodError, this call and every later one
     * set View.alpha directly.
     */
    open fun setAlphaCompat(view: View, alpha: Float) {
        if (canUseAlphaApi) {
            try {
                AlphaAccess.setAlpha(view, alpha)
                return
            } catch (e: NoSuchMethodError) {
                canUseAlphaApi = false
            }
        }
        view.alpha = alpha
    }

    open fun setViewFlags(
        view: View,
        visibility: Int
    ) {
        // The reflective lookup runs once. If the field is missing, viewFlagsField stays null and
        // every call does nothing.
        if (!viewFlagsFieldReady) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags").also {
                    it.isAccessible = true
                }
            } catch (e: NoSuchFieldException) {
            }
            viewFlagsFieldReady = true
        }
        val field = viewFlagsField
        if (field != null) {
            try {
                val flags = field.getInt(view)
                // Clears the bits in mask 0xC, then ORs in visibility and keeps the other flag
                // bits. visibility is not masked, so any of its bits outside 0xC are set too. For
                // example, flags 0x1F and visibility 0x4 give 0x17. An IllegalAccessException is
                // ignored.
                field.setInt(view, visibility or (flags and 0xC.inv()))
            } catch (e: IllegalAccessException) {
            }
        }
    }
}
