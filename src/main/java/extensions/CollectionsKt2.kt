package extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import browser.openUrl

object CollectionsKt2 {
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        context.openUrl(url)
    }

    @JvmStatic
    fun loadDrawable(context: Context, id: Int): Drawable? = AppCompatResources.getDrawable(context, id)
}
