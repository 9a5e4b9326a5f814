package variants

/** The variant the setup chooses: GDPR (DEFAULT), CCPA or TCF. */
enum class SdkVariant { DEFAULT, CCPA, TCF }
