// Stand-in for the consent SDK's class: the translations the service sends for one language.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
data class LegalBasisLocalization(
    val a: TranslationLabels = TranslationLabels()
)
