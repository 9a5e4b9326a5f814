package buttonlabels

/**
 * The footer button texts.
 */
data class ButtonLabels(
    val acceptAll: String,
    val denyAll: String,
    val more: String,
    val save: String
)
