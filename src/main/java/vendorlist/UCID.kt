/*
 * A mutable holder. The consent string starts empty and each declaration map stays null until it
 * is set, so readers must handle null maps.
 */
package vendorlist


/** The consent string and the vendor list declarations (purposes, features, stacks...) it refers to. */
class UCID {
    @JvmField var consentString: String = ""
    @JvmField var purposes: Map<String, *>? = null
    @JvmField var specialPurposes: Map<String, *>? = null
    @JvmField var features: Map<String, *>? = null
    @JvmField var specialFeatures: Map<String, *>? = null
    @JvmField var stacks: Map<String, *>? = null
    @JvmField var dataCategories: Map<String, *>? = null
}
