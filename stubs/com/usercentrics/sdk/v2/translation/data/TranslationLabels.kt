// Stand-in for the consent SDK's class: the translated labels of one language.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
data class TranslationLabels(
    val a: String = "",
    val b: String = "",
    // Language of these labels
    val d: String = "",
    // Label of the controller id
    val f: String = ""
)
