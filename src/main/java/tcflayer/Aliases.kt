/*
 * Short names in this package for three app.consent types; no new types are declared.
 */
package tcflayer

typealias TcfFirstLayerData = app.consent.ConsentContext

typealias TcfSecondLayerData = app.consent.ConsentConfig

typealias VendorCardData = app.consent.VendorDetails
