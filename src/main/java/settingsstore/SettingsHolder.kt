/*
 * Gives service.ServiceData a second name, SettingsHolder, in this package.
 */
package settingsstore

typealias SettingsHolder = service.ServiceData
