/*
 * Lets the data layer call the UI's ServiceComparator a SortComparator.
 */
package datalayer

typealias SortComparator = app.ui.ServiceComparator
