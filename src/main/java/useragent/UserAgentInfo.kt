package useragent

/** What the consent API is told of the app and the SDK. */
class UserAgentInfo(
    @JvmField val platform: String,
    @JvmField val sdkVersion: String,
    @JvmField val appVersion: String,
)
