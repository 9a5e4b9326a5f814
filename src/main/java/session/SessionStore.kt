/*
 * Holds the restored session values in one mutable Data instance.
 */
package session

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

/** What the session restored: the settings key and the location; null until known. */
class SessionStore {
    class Data(@JvmField var key: String?, @JvmField var location: UsercentricsLocation?)

    /**
     * data itself is fixed; callers update its fields in place.
     */
    @JvmField val data = Data(null, null)
}
