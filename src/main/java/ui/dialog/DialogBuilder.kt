/*
 * Packs four jobs into one class chosen by constructor: a holder of map entries with a count, an
 * accessibility command that moves a bottom sheet to a stored state, a growable char buffer, and
 * an alert dialog builder over DialogParams. The fields kind, size and holder change meaning with
 * the job. Each method casts holder to the type its job needs, so calling one on the wrong kind
 * throws ClassCastException.
 */
package ui.dialog

import alert.DialogParams
import alert.ItemAdapter
import alert.ItemClickListener
import alert.ThemedAlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListView
import androidx.core.view.accessibility.AccessibilityViewCommand
import com.google.android.material.bottomsheet.BottomSheetBehavior
import json.CharBufferPool

class DialogBuilder : AccessibilityViewCommand {
  @JvmField var kind: Int = 0
  @JvmField var size: Int = 0
  @JvmField var holder: Any? = null

  constructor() { kind = 2 }
  constructor(k: Int, v: Array<Map.Entry<*, *>>) { kind = 0; size = k; holder = v }
  constructor(c: Context) : this(c, ThemedAlertDialog.resolveDialogTheme(c, 0))
  constructor(c: Context, theme: Int) {
    kind = 3
    holder = DialogParams(ContextThemeWrapper(c, ThemedAlertDialog.resolveDialogTheme(c, theme)))
    // For the dialog job size keeps the theme id, which create later passes to ThemedAlertDialog.
    size = theme
  }
  constructor(b: BottomSheetBehavior<*>, state: Int) { kind = 1; holder = b; size = state }

  fun create(): ThemedAlertDialog = (holder as DialogParams).run {
    val theme = context as ContextThemeWrapper
    val gravity = this@DialogBuilder.size
    val d = ThemedAlertDialog(theme, gravity)
    val ctrl = d.controller
    // A custom title view takes the place of both title and icon.
    if (customTitleView != null) ctrl.customTitleView = customTitleView else {
      title?.also { ctrl.title = it; ctrl.titleView?.text = it }
      icon?.also {
        ctrl.icon = it; ctrl.iconId = 0
        ctrl.iconView?.run { visibility = View.VISIBLE; setImageDrawable(it) }
      }
    }
    message?.also { ctrl.message = it; ctrl.messageView?.text = it }
    positiveButtonText?.also { ctrl.setButton(DialogInterface.BUTTON_POSITIVE, it as String, positiveButtonListener) }
    negativeButtonText?.also { ctrl.setButton(DialogInterface.BUTTON_NEGATIVE, it as String, negativeButtonListener) }
    if (adapter != null) {
      val v = inflater.inflate(ctrl.listLayout, null) as ListView
      val mode = if (isSingleChoice) ctrl.singleChoiceItemLayout else ctrl.listItemLayout
      val adapt = adapter ?: ItemAdapter(context, mode, android.R.id.text1, null)
      ctrl.adapter = adapt; ctrl.checkedItem = checkedItem
      onClickListener?.let { v.onItemClickListener = ItemClickListener(this, ctrl) }
      if (isSingleChoice) v.choiceMode = ListView.CHOICE_MODE_SINGLE
      ctrl.listView = v
    }
    view?.also { ctrl.view = it; ctrl.viewLayoutResId = 0; ctrl.viewSpacingSpecified = false }
    d.setCancelable(cancelable)
    // A cancelable dialog is also cancelled by touches outside it.
    if (cancelable) d.setCanceledOnTouchOutside(true)
    d.setOnCancelListener(null); d.setOnDismissListener(onDismissListener); onKeyListener?.let(d::setOnKeyListener)
    d
  }

  override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
    (holder as BottomSheetBehavior<*>).state = size
    // Always reports the command as handled.
    return true
  }

  fun ensureCapacity(i: Int, min: Int) {
    // With size 10 and 8 chars to add, needed is 18, so a 16-char array grows to max(20, 18) = 20;
    // an array exactly needed long also grows.
    val needed = min + i
    val array = holder as CharArray
    if (array.size <= needed) {
      holder = array.copyOf(maxOf(i * 2, needed))
    }
  }

  // Hands the buffer back to the shared pool while the pool stays under its limit
  fun release() {
    val array = holder as CharArray
    // The lock on the pool keeps the check and the update of totalChars together across threads,
    // and holder still points at the array afterwards.
    synchronized(CharBufferPool) {
      val total = CharBufferPool.totalChars
      if (array.size + total < CharBufferPool.maxChars) {
        CharBufferPool.totalChars = total + array.size
        CharBufferPool.arrays.addLast(array)
      }
    }
  }

  fun append(s: String) {
    val l = s.length
    if (l == 0) return
    ensureCapacity(size, l)
    s.toCharArray(holder as CharArray, size, 0, s.length)
    size += l
  }

  /**
   * Only the buffer kind renders its content, the first size chars.
   */
  override fun toString() = when(kind) { 2 -> String(holder as CharArray, 0, size); else -> super.toString() }
}
