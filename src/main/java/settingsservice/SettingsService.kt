/*
 * Gives service.ServiceData a second name, SettingsService, in this package.
 */
package settingsservice

typealias SettingsService = service.ServiceData
