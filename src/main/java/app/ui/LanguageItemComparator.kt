/*
 * Lets code refer to ServiceComparator by a second name; kind still picks the comparison.
 */
package app.ui

typealias LanguageItemComparator = ServiceComparator
