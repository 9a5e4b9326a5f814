/*
 * MessageFormatter is another name for app.util.MessageFormatter.
 */
package text

typealias MessageFormatter = app.util.MessageFormatter
