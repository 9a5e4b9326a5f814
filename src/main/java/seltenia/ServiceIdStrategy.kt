/*
 * Builds the string ids that cards and switches are keyed by, with one overload per item type.
 * Kotlin picks the overload by the argument's static type, so the prefix follows that type.
 */
package seltenia

import com.usercentrics.sdk.AdTechProvider
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFStack
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

/**
 * Card and switch ids. TCF ids are numbers that repeat across kinds, so each kind gets its own
 * prefix; services and categories already carry unique ids.
 */
class ServiceIdStrategy {
    companion object {
        /**
         * Services and categories pass their stored values through with no prefix.
         */
        @JvmStatic fun id(service: ServiceConsent): String = service.id
        @JvmStatic fun id(category: UsercentricsCategory): String = category.a
        /**
         * Example: a purpose with c 1 gives "purpose-1" and a feature with c 1 gives "feature-1",
         * so the two do not collide.
         */
        @JvmStatic fun id(purpose: TCFPurpose): String = "purpose-" + purpose.c
        @JvmStatic fun id(feature: TCFSpecialFeature): String = "special-feature-" + feature.c
        @JvmStatic fun id(purpose: TCFSpecialPurpose): String = "special-purpose-" + purpose.c
        @JvmStatic fun id(feature: TCFFeature): String = "feature-" + feature.c
        @JvmStatic fun id(stack: TCFStack): String = "stack-" + stack.b
        @JvmStatic fun id(vendor: TCFVendor): String = "vendor-" + vendor.d
        @JvmStatic fun id(provider: AdTechProvider): String = "ad-tech-provider-" + provider.a
    }
}
