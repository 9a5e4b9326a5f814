/*
 * Opens banner links in an app that can view them, trimming the URL first.
 */
package browser

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens url in the browser. */
fun Context.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}
