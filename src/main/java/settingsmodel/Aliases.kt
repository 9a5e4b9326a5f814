/*
 * Local names for the layout position type and the loaded settings state.
 */
package settingsmodel

typealias Alignment = config.LayoutPosition

typealias ServiceData = service.SettingsState
