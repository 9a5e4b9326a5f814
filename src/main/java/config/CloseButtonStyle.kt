/*
 * Alias that reuses settingsmodel.LogoPosition as the close button style.
 */
package config

typealias CloseButtonStyle = settingsmodel.LogoPosition
