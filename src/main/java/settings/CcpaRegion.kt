package settings

/** Where the US framework applies: California only, the whole US, or everywhere. */
enum class CcpaRegion { US_CA_ONLY, US, ALL }
