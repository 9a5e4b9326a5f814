package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import java.util.Locale

/**
 * The user's location, taken from the country of the device's locale until the consent service
 * tells it (setLocation).
 */
class LocationService {
    private var resolved: UsercentricsLocation? = null

    val location: UsercentricsLocation
        get() = resolved ?: UsercentricsLocation(Locale.getDefault().country, "")

    fun getUserLocation(): UsercentricsLocation = location

    fun isResolved(): Boolean = resolved != null

    fun setLocation(location: UsercentricsLocation) {
        resolved = location
    }
}
