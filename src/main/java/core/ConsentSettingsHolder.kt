/*
 * Core-package name for the seltenia consent settings model.
 */
package core

typealias ConsentSettingsHolder = seltenia.ConsentSettings
