/*
 * Turns fields set before the dialog is created into a vertical view tree built in code, and hands
 * it to the dialog as its content. installContent reads the fields when it runs, so later changes
 * to them do not reach a shown dialog. It also fills iconView, titleView and messageView with the
 * views it made. Buttons are collected through setButton, and each gets a click handler that works
 * on the dialog.
 */
package alert

import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import ui.callback.ClickHandler

/**
 * Holds what ThemedAlertDialog shows and lays it out when the dialog is created: title row,
 * message, list, custom view, then the buttons.
 */
class DialogController(@JvmField val dialog: ThemedAlertDialog) {
    /**
     * When set, it is shown instead of the built title row, and title and icon are ignored.
     */
    @JvmField var customTitleView: View? = null
    @JvmField var title: CharSequence? = null
    @JvmField var titleView: TextView? = null
    @JvmField var icon: Drawable? = null
    /**
     * Used only when icon is null; 0 means no icon resource.
     */
    @JvmField var iconId = 0
    @JvmField var iconView: ImageView? = null
    @JvmField var message: CharSequence? = null
    @JvmField var messageView: TextView? = null
    @JvmField var adapter: ListAdapter? = null
    /**
     * The position to check and scroll to in listView; -1 or lower checks nothing.
     */
    @JvmField var checkedItem = -1
    /**
     * The list is shown only if a ListView was set here before installContent; an adapter alone
     * adds nothing.
     */
    @JvmField var listView: ListView? = null
    @JvmField var view: View? = null
    /**
     * Inflated only when view is null; 0 means none.
     */
    @JvmField var viewLayoutResId = 0
    @JvmField var viewSpacingSpecified = false
    @JvmField val listLayout = androidx.appcompat.R.layout.abc_select_dialog_material
    @JvmField val listItemLayout = androidx.appcompat.R.layout.select_dialog_item_material
    @JvmField val singleChoiceItemLayout = androidx.appcompat.R.layout.select_dialog_singlechoice_material

    // Keyed by DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL.
    private val buttons = sortedMapOf<Int, Pair<CharSequence, DialogInterface.OnClickListener?>>()

    /**
     * A second call with the same which replaces the earlier text and listener.
     */
    fun setButton(which: Int, text: CharSequence, listener: DialogInterface.OnClickListener?) {
        buttons[which] = Pair(text, listener)
    }

    fun installContent() {
        val context = dialog.context
        // Twenty density-independent pixels, e.g. 40 px at density 2.0, with half of that, 20 px,
        // at the bottom.
        val padding = (20 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding / 2)

        val customTitle = customTitleView
        if (customTitle != null) {
            root.addView(customTitle)
        } else if (title != null || icon != null || iconId != 0) {
            val titleRow = LinearLayout(context)
            titleRow.gravity = Gravity.CENTER_VERTICAL
            val iconImage = ImageView(context)
            when {
                icon != null -> iconImage.setImageDrawable(icon)
                iconId != 0 -> iconImage.setImageResource(iconId)
                else -> iconImage.visibility = View.GONE
            }
            titleRow.addView(iconImage)
            val titleText = TextView(context)
            titleText.text = title
            titleText.textSize = 20f
            // The title text is indented by half the padding only when an icon is shown beside it.
            titleText.setPadding(if (iconImage.visibility == View.VISIBLE) padding / 2 else 0, 0, 0, 0)
            titleRow.addView(titleText)
            iconView = iconImage
            titleView = titleText
            root.addView(titleRow)
        }

        if (message != null) {
            val messageText = TextView(context)
            messageText.text = message
            messageText.textSize = 16f
            messageText.setPadding(0, padding / 2, 0, 0)
            // The ScrollView lets a long message scroll within the dialog.
            val scroll = ScrollView(context)
            scroll.addView(messageText)
            messageView = messageText
            root.addView(scroll)
        }

        listView?.let { list ->
            list.adapter = adapter
            if (checkedItem > -1) {
                list.setItemChecked(checkedItem, true)
                list.setSelection(checkedItem)
            }
            // Zero height with weight 1 gives the list whatever vertical space the other rows
            // leave.
            root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }

        // A view set directly wins over the layout id. Inflating with root as parent but
        // unattached gives the view LinearLayout params before addView.
        val custom = view ?: if (viewLayoutResId != 0) LayoutInflater.from(context).inflate(viewLayoutResId, root, false) else null
        if (custom != null) root.addView(custom)

        if (buttons.isNotEmpty()) {
            val buttonBar = LinearLayout(context)
            buttonBar.gravity = Gravity.END
            // Left to right: neutral, negative, positive.
            for ((which, button) in buttons) {
                val buttonView = Button(context)
                buttonView.text = button.first
                // The dialog closes, then the listener runs (click case 0).
                buttonView.setOnClickListener(ClickHandler(0, app.game.DatabaseSession(null, null).also {
                    it.payload = dialog
                    it.callback = { button.second?.onClick(dialog, which) }
                }))
                buttonBar.addView(buttonView)
            }
            root.addView(buttonBar)
        }
        // Replaces any earlier content, so a second call rebuilds every view from the fields.
        dialog.setContentView(root)
    }
}
