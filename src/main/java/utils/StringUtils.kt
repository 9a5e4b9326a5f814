/*
 * Makes StringUtils a second name for helpers.Utils.
 */
package utils

typealias StringUtils = helpers.Utils
