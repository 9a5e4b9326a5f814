/*
 * Another name for settings.CcpaRegion, in the region package.
 */
package region

typealias UsRegionMode = settings.CcpaRegion
