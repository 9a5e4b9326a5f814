package helpers

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.tcf.core.model.gvl.VendorUrl

object Utils {
    /**
     * Blank text counts as missing.
     */
    @JvmStatic
    fun normalize(text: String?): String? = text?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun <T> sortWith(items: List<T>, comparator: Comparator<in T>): List<T> = items.sortedWith(comparator)

    /**
     * The vendor's URLs in the settings' language, else in English, else the first given.
     */
    @JvmStatic
    fun vendorUrl(vendor: TCFVendor, settings: UsercentricsSettings): VendorUrl? {
        val urls = vendor.c
        return urls.firstOrNull { it.a.equals(settings.d_2, ignoreCase = true) }
            ?: urls.firstOrNull { it.a.equals("en", ignoreCase = true) }
            ?: urls.firstOrNull()
    }
}
