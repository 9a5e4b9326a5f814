/*
 * Gives the datetime package its own name for timestamp.Timestamp.
 */
package datetime

typealias Timestamp = timestamp.Timestamp
