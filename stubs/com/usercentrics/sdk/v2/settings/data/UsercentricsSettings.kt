// Stand-in for the consent SDK's class: the settings document as the settings service delivers it.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

/**
 * Field names are the ones the app's code reads. Every field has a default, so a document that
 * leaves some out still decodes.
 */
@Serializable
data class UsercentricsSettings(
    // Labels shown across the layers
    val a: UsercentricsLabels = UsercentricsLabels(),
    // Second-layer tab titles
    val b: SecondLayer = SecondLayer(),
    // Settings version
    val c: String = "",
    // Language of the labels
    val d_2: String = "",
    // Imprint and privacy policy urls
    val e: String? = null,
    val f: String? = null,
    val j: Boolean = false,
    // Whether the "Powered by" line is shown
    val l: Boolean = false,
    // GDPR options: processing in other countries on the first layer, and reshow after months
    val m: Boolean = false,
    val o: Int? = null,
    // Whether TCF is enabled
    val n: Boolean = false,
    // Languages offered, and the names of the version changes that require a new decision
    val q: List<String> = emptyList(),
    val r: List<String> = emptyList(),
    val s: CCPASettings? = null,
    val t: TCF2Settings? = null,
    val u: UsercentricsCustomization? = null,
    val v: FirstLayer? = null,
    // Settings id
    val y: String = "",
    val z: String = "",
    // Display format of the services' details
    val B: String? = null,
    // US framework in force
    val C: UsFramework? = null,
    // Service templates and categories
    val E: List<ServiceConsentTemplate> = emptyList(),
    val F: List<UsercentricsCategory>? = null
)
