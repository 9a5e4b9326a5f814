package color

/** Parses the banner's hex colours (ViewUtils.parseHexColor). */
typealias ColorUtils = app.consent.ui.ViewUtils
