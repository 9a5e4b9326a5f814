/*
 * Makes tcfservice.TcfApi available under this package as TcfApi.
 */
package tcfapi

typealias TcfApi = tcfservice.TcfApi
