/*
 * Exposes seltenia.TcfSwitchItem as VendorEntry in the models package.
 */
package models

typealias VendorEntry = seltenia.TcfSwitchItem
