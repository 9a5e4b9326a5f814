/*
 * Another name for request.RequestFactory, in the ruleset package.
 */
package ruleset

typealias RequestFactoryImpl = request.RequestFactory
