package seltenia

/**
 * A footer text line; links holds the number of links it carries.
 */
data class PoweredByLabel(
    val label: String,
    val links: Int
)
