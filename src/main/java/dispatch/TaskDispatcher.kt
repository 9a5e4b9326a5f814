/*
 * Gives the dispatch package the name TaskDispatcher for its Dispatcher.
 */
package dispatch

typealias TaskDispatcher = Dispatcher
