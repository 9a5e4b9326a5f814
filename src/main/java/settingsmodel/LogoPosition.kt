/*
 * Two constants; code switching on this enum must handle both.
 */
package settingsmodel

/**
 * How the first layer offers closing: as an icon in the header or as a link.
 */
enum class LogoPosition {
    ICON,
    LINK
}
