/*
 * ControllerFactory is another name for the class tcfservice.TcfFacade.
 */
package tcf

typealias ControllerFactory = tcfservice.TcfFacade
