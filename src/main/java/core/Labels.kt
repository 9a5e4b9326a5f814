/*
 * Alias for an untyped triple of any three values.
 */
package core

typealias Labels = Triple<*, *, *>
