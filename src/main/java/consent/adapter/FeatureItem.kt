/*
 * Pairs a TCF special feature with whether its checkbox is checked.
 */
package consent.adapter

import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature

data class FeatureItem(
    val specialFeature: TCFSpecialFeature,
    val checked: Boolean
)
