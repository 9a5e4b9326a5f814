/*
 * Exposes the facade package's DataFacade under the data package.
 */
package data

typealias DataFacade = facade.DataFacade
