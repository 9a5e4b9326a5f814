/*
 * ConsentCause is another name for ActionType, the cause of a recorded decision.
 */
package seltenia

typealias ConsentCause = seltenia.ActionType
