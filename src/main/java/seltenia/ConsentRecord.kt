/*
 * ConsentRecord is FirstLayerRecord, the GDPR first-layer options, under another name.
 */
package seltenia

typealias ConsentRecord = FirstLayerRecord
