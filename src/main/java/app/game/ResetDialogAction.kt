/*
 * Yes zeroes both the score and the unlocked level through two separate KeyValueStore writes; any
 * other type only dismisses the dialog.
 */
package app.game

import android.content.DialogInterface

/** The reset dialog's buttons: type 0 (Yes) clears the stored progress, type 1 (No) keeps it. */
class ResetDialogAction(val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                KeyValueStore.putAsync(0, "points")
                KeyValueStore.putAsync(0, "levels_available_key")
            }
            else -> dialog.dismiss()
        }
    }
}
