package model

/**
 * The layout the banner was last shown in, as recorded under "ui_variant".
 */
typealias UiVariant = settings.ConsentResult
