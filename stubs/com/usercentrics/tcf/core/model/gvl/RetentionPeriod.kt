// Stand-in for the consent SDK's class: retention days keyed by purpose id.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable

@Serializable
data class RetentionPeriod(
    val a: Map<Int, Int>? = null
)
