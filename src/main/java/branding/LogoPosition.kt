package branding

/**
 * The header's logo position is the settings' first-layer position.
 */
typealias LogoPosition = config.LayoutPosition
