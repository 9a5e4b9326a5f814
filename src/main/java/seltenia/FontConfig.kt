/*
 * Carries an integer font weight, with an empty companion for extensions.
 */
package seltenia

class FontConfig(
    family: String,
    val weight: Int
) {
    companion object
}
