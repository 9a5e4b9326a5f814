/*
 * Alternate names for two seltenia header types.
 */
package model

typealias HeaderOptions = seltenia.SelteNiaHeader

typealias LanguageSelector = seltenia.HeaderExtras
