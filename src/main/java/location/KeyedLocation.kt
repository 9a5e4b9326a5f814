package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

/** A settings key with the location it was resolved for. */
class KeyedLocation(@JvmField val key: String, @JvmField val location: UsercentricsLocation)
