/*
 * Resolves a color resource id for a context through ContextCompat.
 */
package compat

import android.content.Context
import androidx.core.content.ContextCompat

object ColorCompat {
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}
