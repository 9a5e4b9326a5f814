/*
 * Gives requests.ApiCall the name ApiCall in the network package.
 */
package network

typealias ApiCall = requests.ApiCall
