package consent.adapter

import com.usercentrics.sdk.services.tcf.interfaces.TCFStack

/**
 * A stack, checked when any of its purposes or special features has consent.
 */
data class FeatureGroup(
    val checked: Boolean,
    val stack: TCFStack
)
