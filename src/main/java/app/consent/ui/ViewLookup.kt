/*
 * Each invoke does a fresh lookup on the ConsentLayout and returns it untyped as Any?: id 0 a
 * dimension, id 1 a drawable, ids 2 to 10 a child view by fixed resource id, and any other id a
 * text view.
 */
package app.consent.ui

import android.view.View
import android.view.ViewGroup
import com.usercentrics.sdk.ui.components.UCButton
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import androidx.appcompat.content.res.AppCompatResources
import functions.ConsentLambda

// Resolves a resource or child view of the layout; [id] selects which one.
class ViewLookup(val target: ConsentLayout, val id: Int) : ConsentLambda(0), Function0<Any?> {

    override fun invoke(): Any? {
        when (id) {
            // getDimension gives pixels as a float and toInt truncates, so 12.75 becomes 12.
            0 -> return target.context.resources.getDimension(2131100452).toInt()
            1 -> return AppCompatResources.getDrawable(target.context, 2131165443)
            // findViewById returns null when no descendant has that id.
            2 -> return target.findViewById<View>(2131296811)
            3 -> return target.findViewById<UCTextView>(2131296813)
            4 -> return target.findViewById<View>(2131296814)
            5 -> return target.findViewById<ViewGroup>(2131296815)
            6 -> return target.findViewById<View>(2131296816)
            7 -> return target.findViewById<UCButton>(2131296817)
            8 -> return target.findViewById<UCToggle>(2131296824)
            9 -> return target.findViewById<ViewGroup>(2131296825)
            10 -> return target.findViewById<View>(2131296826)
            else -> return target.findViewById<UCTextView>(2131296828)
        }
    }
}
