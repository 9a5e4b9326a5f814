/*
 * Brings two types from other packages into sections under local names.
 */
package sections

typealias CategoryGrouper = tcfmodel.TcfMapper

typealias LinkType = seltenia.LinkType
