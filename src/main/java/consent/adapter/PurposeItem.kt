package consent.adapter

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

/**
 * A purpose with the state of its consent and legitimate-interest checkboxes.
 */
data class PurposeItem(
    val purpose: TCFPurpose,
    val checked: Boolean,
    val flexible: Boolean
)
