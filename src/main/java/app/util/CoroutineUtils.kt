package app.util

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import app.consent.ui.MultiClickListener

object CoroutineUtils {
    fun log(message: String) {
        Log.d("journeet", message)
    }

    // A click scales the view down and back (MultiClickListener id 1) and calls listener with it.
    fun clickerListener(view: View, listener: (View) -> Any?) {
        view.setOnClickListener(MultiClickListener(listener, 1, view))
    }

    fun toPx(context: Context, dp: Int): Int {
        return toPxFloat(dp.toFloat(), context).toInt()
    }

    fun toPxFloat(dp: Float, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
