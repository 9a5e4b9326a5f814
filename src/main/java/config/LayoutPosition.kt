/*
 * Horizontal alignment choices for a header, ordered left to right.
 */
package config

/**
 * Where a layer's header places the logo.
 */
enum class LayoutPosition {
    LEFT,
    CENTER,
    RIGHT
}
