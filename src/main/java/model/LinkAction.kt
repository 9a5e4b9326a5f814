/*
 * The in-banner targets a link can open instead of a URL.
 */
package model

/**
 * What a link without a URL does when tapped.
 */
enum class LinkAction {
    MANAGE_SETTINGS,
    VENDOR_LIST
}
