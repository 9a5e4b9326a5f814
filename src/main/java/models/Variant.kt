package models

/** The consent framework the SDK runs under, chosen from the settings and the user's location. */
enum class Variant { GDPR, US_CCPA, TCF }
