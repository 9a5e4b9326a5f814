/*
 * One constant per footer button the banner can show.
 */
package model

/**
 * The footer buttons, in the order the theme's button styles are looked up.
 */
enum class ButtonType {
    ACCEPT_ALL,
    DENY_ALL,
    OK,
    SAVE_SETTINGS,
    MANAGE_SETTINGS
}
