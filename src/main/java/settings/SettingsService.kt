/*
 * SettingsService is service.ServiceData, the settings service's state holder, under another name.
 */
package settings

typealias SettingsService = service.ServiceData
