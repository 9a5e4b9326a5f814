/*
 * The TCF labels, held as a triple of three untyped values.
 */
package seltenia

typealias TcfLabels = Triple<Any?, Any?, Any?>
