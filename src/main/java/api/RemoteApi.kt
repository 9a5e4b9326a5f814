/*
 * Gives RequestFactory a second name; both are the same type.
 */
package api

typealias RemoteApi = request.RequestFactory
