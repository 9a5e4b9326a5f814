package branding

/**
 * Whether the "Powered by" line is shown.
 */
class PoweredBy(val enabled: Boolean)
