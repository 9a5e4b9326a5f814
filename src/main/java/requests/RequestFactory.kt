/*
 * Keeps request.RequestFactory reachable under the requests package.
 */
package requests

typealias RequestFactory = request.RequestFactory
