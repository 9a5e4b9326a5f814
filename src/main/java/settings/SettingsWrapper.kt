/*
 * SettingsWrapper is service.SettingsState, the documents of one load, under another name.
 */
package settings

typealias SettingsWrapper = service.SettingsState
