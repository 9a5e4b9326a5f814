package theming

/** The banner theme, as the language popup takes it. */
typealias ThemeData = theme.Theme
