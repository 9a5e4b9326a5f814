/*
 * Context extension that delegates dp conversion to CoroutineUtils.toPx, using this context.
 */
package units

import android.content.Context
import app.util.CoroutineUtils

fun Context.dpToPx(dp: Int): Int = CoroutineUtils.toPx(this, dp)
