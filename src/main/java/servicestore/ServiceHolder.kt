/*
 * Makes legacy.ServiceHolder available in servicestore under the same name.
 */
package servicestore

typealias ServiceHolder = legacy.ServiceHolder
