/*
 * Collects a dialog's content and behaviour before the dialog exists, as plain mutable fields with
 * no checks; nothing here builds views.
 */
package alert

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ListAdapter

/**
 * What DialogBuilder's dialog kind is asked to show; create copies it onto the dialog's controller.
 */
class DialogParams(@JvmField val context: Context) {
    @JvmField val inflater: LayoutInflater = LayoutInflater.from(context)
    @JvmField var customTitleView: View? = null
    @JvmField var title: CharSequence? = null
    @JvmField var icon: Drawable? = null
    @JvmField var message: CharSequence? = null
    @JvmField var positiveButtonText: CharSequence? = null
    @JvmField var positiveButtonListener: DialogInterface.OnClickListener? = null
    @JvmField var negativeButtonText: CharSequence? = null
    @JvmField var negativeButtonListener: DialogInterface.OnClickListener? = null
    @JvmField var adapter: ListAdapter? = null
    /**
     * Read by ItemClickListener: false closes the dialog after a row click, true keeps it open.
     */
    @JvmField var isSingleChoice = false
    /**
     * -1 means no row starts checked.
     */
    @JvmField var checkedItem = -1
    /**
     * Gets row clicks, with the row position passed as which.
     */
    @JvmField var onClickListener: DialogInterface.OnClickListener? = null
    @JvmField var view: View? = null
    @JvmField var cancelable = true
    @JvmField var onDismissListener: DialogInterface.OnDismissListener? = null
    @JvmField var onKeyListener: DialogInterface.OnKeyListener? = null
}
