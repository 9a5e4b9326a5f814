// Stand-in for the consent SDK's class: a vendor's data retention.
package com.usercentrics.sdk.services.tcf.interfaces

import com.usercentrics.tcf.core.model.gvl.RetentionPeriod

data class DataRetention(
    val a: Int?,
    val b: RetentionPeriod?,
    val c: RetentionPeriod?
)
