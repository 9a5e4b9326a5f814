/*
 * Alias that stands for an untyped pair of two nullable values.
 */
package core

typealias ConsentPolicyImpl = Pair<Any?, Any?>
