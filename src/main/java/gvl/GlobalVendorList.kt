package gvl

import com.usercentrics.tcf.core.model.gvl.DataCategory
import com.usercentrics.tcf.core.model.gvl.Feature
import com.usercentrics.tcf.core.model.gvl.Purpose
import com.usercentrics.tcf.core.model.gvl.Stack
import com.usercentrics.tcf.core.model.gvl.Vendor
import vendorlist.VendorListSource

/** The IAB global vendor list as served, loaded through [loader]; vendors can be narrowed to the selected ones. */
class GlobalVendorList(@JvmField val loader: VendorListSource) {
    @JvmField var specialPurposes: Map<String, Purpose>? = null
    @JvmField var stacks: Map<String, Stack>? = null
    @JvmField var purposes: Map<String, Purpose>? = null
    @JvmField var specialFeatures: Map<String, Feature>? = null
    @JvmField var dataCategories: Map<String, DataCategory>? = null
    @JvmField var features: Map<String, Feature>? = null
    @JvmField var listVersion: Int? = null
    @JvmField var vendors: Map<String, Vendor>? = null
    @JvmField var fullVendorList: Map<String, Vendor> = emptyMap()
    @JvmField var isReady = false

    /** Keeps the vendors whose id is in [ids]; null keeps them all. */
    fun mapVendors(ids: List<Int>?) {
        vendors = if (ids == null) fullVendorList else fullVendorList.filterValues { it.id in ids }
    }
}
