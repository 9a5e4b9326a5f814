/*
 * Pairs a display label with its value for a controller-ID row.
 */
package seltenia

data class SelteNiaControllerIDSettings(
    val label: String,
    val value: String
)
