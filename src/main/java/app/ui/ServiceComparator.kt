package app.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFStack
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import seltenia.LanguageItem
import seltenia.ServiceConsent

/**
 * The comparators of the layer builders; [kind] picks what is compared: 0 languages by their
 * shown name, 1 services by name, 2 languages by code, 3 TCF vendors by name, 10 TCF stacks by id.
 * Names are compared ignoring case.
 */
class ServiceComparator(private val kind: Int) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        return when (kind) {
            0 -> (a as LanguageItem).fullName.compareTo((b as LanguageItem).fullName, ignoreCase = true)
            1 -> (a as ServiceConsent).name.compareTo((b as ServiceConsent).name, ignoreCase = true)
            2 -> (a as LanguageItem).code.compareTo((b as LanguageItem).code, ignoreCase = true)
            3 -> (a as TCFVendor).g.compareTo((b as TCFVendor).g, ignoreCase = true)
            10 -> (a as TCFStack).b.compareTo((b as TCFStack).b)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
