/*
 * The CCPA settings model, held as a triple of three untyped values.
 */
package seltenia

typealias CcpaSettingsModel = Triple<Any?, Any?, Any?>
