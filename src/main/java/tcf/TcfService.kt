/*
 * TcfService is another name for the class tcfservice.TcfFacade.
 */
package tcf

typealias TcfService = tcfservice.TcfFacade
