/*
 * Makes time.Timestamp another name for the timestamp.Timestamp class.
 */
package time

typealias Timestamp = timestamp.Timestamp
