package iab

import gvl.GlobalVendorList
import java.time.Instant

/** The TC model: what the user agreed to, under the vendor list it was given against. */
class TcfConfig(@JvmField val vendorList: GlobalVendorList) {
    class PolicyVersion(@JvmField var value: Int)

    @JvmField val policyVersion = PolicyVersion(2)
    @JvmField var created: Instant? = null
    @JvmField var vendorIds = VendorVector(emptyList())
    @JvmField var stackIds = VendorVector(emptyList())
    @JvmField var vendorConsents = VendorVector(emptyList())
    @JvmField var vendorLegitimateInterests = VendorVector(emptyList())
    @JvmField var purposeConsents = VendorVector(emptyList())
    @JvmField var purposeLegitimateInterests = VendorVector(emptyList())
    @JvmField var specialFeatureOptins = VendorVector(emptyList())
    @JvmField var isServiceSpecific = false
    @JvmField var publisherCountryCode = "AA"
    @JvmField var purposeOneTreatment = false

    fun setVendorIds(ids: VendorVector) { vendorIds = ids }

    fun setStackIds(ids: VendorVector) { stackIds = ids }

    fun setPublisherCountryCode(code: String) { publisherCountryCode = code }
}
