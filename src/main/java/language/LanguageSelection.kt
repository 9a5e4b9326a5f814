package language

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

/** The language the settings are loaded in, with the location the language lookup returned. */
class LanguageSelection(@JvmField val language: String, @JvmField val location: UsercentricsLocation)
