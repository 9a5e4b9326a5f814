/*
 * Makes tcfservice.TcfApi available under this package as TcfApi.
 */
package tcf

typealias TcfApi = tcfservice.TcfApi
