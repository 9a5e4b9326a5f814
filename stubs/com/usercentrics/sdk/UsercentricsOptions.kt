// Stand-in for the consent SDK's class: the options the SDK is initialized with.
package com.usercentrics.sdk

import config.LogLevel

data class UsercentricsOptions(
    // Settings id, default language, settings version, timeout in ms, logger level
    val a: String,
    val b: String,
    val c: String,
    val d: Long,
    val e: LogLevel,
    // Rule set id; a non-blank one takes the place of the settings id
    val f: String,
    // Whether consent changes are passed on to mediation
    val g: Boolean,
    val h: String? = null
)
