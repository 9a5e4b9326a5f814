/*
 * Refers to seltenia.ConsentSettings under the model name ExtendedSettings.
 */
package model

typealias ExtendedSettings = seltenia.ConsentSettings
