// Stand-in for the consent SDK's class: the TCF data the layers are built from.
package com.usercentrics.sdk.services.tcf.interfaces

data class TCFData(
    val a: List<TCFFeature>,
    val b: List<TCFPurpose>,
    val c: List<TCFSpecialFeature>,
    val d: List<TCFSpecialPurpose>,
    val e: List<TCFStack>,
    val f: List<TCFVendor>,
    // TC string
    val g: String,
    // Number of vendors, shown in the first-layer description
    val h: Int
)
