package app.screens

import android.view.View

/**
 * Type 0 handles the back click and type 1 the reset-progress dialog. Any other type is the music
 * observer, which receives a Boolean instead of a View.
 */
class SettingsClickHandler(
    private val owner: SettingsFragment,
    private val type: Int
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        when (type) {
            0 -> {
                p1 as View
                owner.k().M()
            }
            1 -> {
                p1 as View
                val builder = H.i_2(owner.F())
                val params = builder.d as f.b_2
                params.d = "Warning"
                params.f = "Are you sure you want to reset all the progress?"
                params.g = "Yes"
                params.h = ResetDialogAction(0)
                params.i = "No"
                params.j = ResetDialogAction(1)
                builder.a().show()
            }
            else -> {
                // Throws ClassCastException unless p1 is a Boolean.
                val bool: Boolean = p1 as Boolean
                if(bool){
                    o4.l_2.e0(owner.F())
                }else if (o4.l_2.e_3 != null && o4.l_2.e_3!!.isPlaying){
                    checkNotNull(o4.l_2.e_3) {
                        "Music player is not initialized"
                    }.pause()
                }
                // The active choice gets full opacity and the other gets 0.5. For example, true
                // gives On 1.0 and Off 0.5.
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
