/*
 * Lets core code name the dispatch package's Dispatcher as TaskDispatcher.
 */
package core

typealias TaskDispatcher = dispatch.Dispatcher
