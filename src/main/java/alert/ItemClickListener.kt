/*
 * Bridges a list view's row click to the dialog's click listener.
 */
package alert

import android.view.View
import android.widget.AdapterView

/**
 * Passes a list click on to the params' listener with the row position; a plain list then closes
 * the dialog, a single-choice list stays open.
 */
class ItemClickListener(private val params: DialogParams, private val controller: DialogController) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The row position goes in as which; with no listener set, only the dismissal remains.
        params.onClickListener?.onClick(controller.dialog, position)
        if (!params.isSingleChoice) controller.dialog.dismiss()
    }
}
