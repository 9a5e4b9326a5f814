/*
 * Turns TCF data and category and service lists into the layer's item models. Each entry of b and
 * c becomes an item whose checked state treats null as false. Services are grouped per category by
 * matching categorySlug against the category's a.
 */
package tcfmodel

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import consent.adapter.CategoryProps
import consent.adapter.FeatureItem
import consent.adapter.PurposeItem
import seltenia.ServiceConsent

object TcfMapper {

    /**
     * A missing consent or legitimate-interest state counts as unchecked.
     */
    @JvmStatic
    fun purposes(tcfData: TCFData): List<PurposeItem> =
        tcfData.b.map { PurposeItem(it, it.e ?: false, it.g ?: false) }

    @JvmStatic
    fun specialFeatures(tcfData: TCFData): List<FeatureItem> =
        tcfData.c.map { FeatureItem(it, it.e ?: false) }

    /**
     * Groups the services under their categories, in category order. Categories without services
     * are left out; a category is checked when all its services have consent.
     */
    @JvmStatic
    fun categoryGroups(categories: List<*>, services: List<*>): List<CategoryProps> {
        val groups = ArrayList<CategoryProps>()
        // Both lists arrive untyped and are cast without checks, so a wrong element type fails
        // with ClassCastException only when that element is used.
        for (category in categories as List<UsercentricsCategory>) {
            val categoryServices = (services as List<ServiceConsent>).filter { it.categorySlug == category.a }
            if (categoryServices.isNotEmpty()) {
                // For example, categories ads and stats, with two ads services of which one is
                // consented, give one unchecked ads group; stats is left out.
                groups.add(CategoryProps(category, categoryServices.all { it.consent.status }, categoryServices))
            }
        }
        return groups
    }
}
