/*
 * StackEntry and VendorEntry are other names for two consent.adapter types.
 */
package tcfmodel

typealias StackEntry = consent.adapter.FeatureGroup

typealias VendorEntry = consent.adapter.VendorProps
