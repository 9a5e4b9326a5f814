/*
 * Handles three settings-screen events for a SettingsFragment, picked by type: 0 pops the back
 * stack, 1 opens a reset confirmation dialog, and any other type treats its argument as the
 * music-on flag, starting or pausing music and dimming the inactive music button.
 */
package app.screens

import alert.DialogParams
import android.view.View
import app.game.ResetDialogAction
import app.util.MessageFormatter
import ui.dialog.DialogBuilder

class SettingsClickHandler(
    private val owner: SettingsFragment,
    private val type: Int
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        when (type) {
            0 -> {
                p1 as View
                owner.parentFragmentManager.popBackStack()
            }
            1 -> {
                p1 as View
                val builder = DialogBuilder(owner.requireContext())
                // The fields are written into the builder's holder, cast to DialogParams, and
                // create() is called only after all of them are set.
                val params = builder.holder as DialogParams
                params.title = "Warning"
                params.message = "Are you sure you want to reset all the progress?"
                params.positiveButtonText = "Yes"
                params.positiveButtonListener = ResetDialogAction(0)
                params.negativeButtonText = "No"
                params.negativeButtonListener = ResetDialogAction(1)
                builder.create().show()
            }
            else -> {
                val bool: Boolean = p1 as Boolean
                if(bool){
                    MessageFormatter.startMusic(owner.requireContext())
                }else if (MessageFormatter.musicPlayer != null && MessageFormatter.musicPlayer!!.isPlaying){
                    checkNotNull(MessageFormatter.musicPlayer) {
                        "Music player is not initialized"
                    }.pause()
                }
                // The active choice gets full alpha and the other gets 0.5: for false, TurnOn
                // drops to 0.5 and TurnOff shows at 1.0.
                owner.requireBinding().buttonTurnOnMusic.alpha = when (bool) {
                    true -> 1.0.toFloat()
                    else -> 0.5.toFloat()
                }
                owner.requireBinding().buttonTurnOffMusic.alpha = when (!bool) {
                    true -> 1.0.toFloat()
                    else -> 0.5.toFloat()
                }
            }
        }
        return Unit
    }
}
