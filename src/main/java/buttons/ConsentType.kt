/*
 * Lets the buttons package refer to model.ButtonType by another name.
 */
package buttons

typealias ConsentType = model.ButtonType
