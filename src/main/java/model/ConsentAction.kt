/*
 * Gives seltenia.ActionType the name ConsentAction in model.
 */
package model

typealias ConsentAction = seltenia.ActionType
