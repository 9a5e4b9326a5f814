/*
 * Alias that gives legacy.ServiceHolder a name in the core package.
 */
package core

typealias ConsentHolder = legacy.ServiceHolder
