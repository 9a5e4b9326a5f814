/*
 * Second name for theme.Theme; both names denote one type.
 */
package theme

typealias ThemeHolder = theme.Theme
