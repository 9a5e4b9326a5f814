/*
 * Makes service.ServiceData reachable from settingsservice under the same name.
 */
package settingsservice

typealias ServiceData = service.ServiceData
