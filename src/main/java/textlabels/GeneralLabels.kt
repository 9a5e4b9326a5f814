package textlabels

/**
 * General texts of the layers; primary and secondary are the first layer's main button texts.
 */
data class GeneralLabels(
    val primary: String,
    val secondary: String,
    val decisionLabel: String,
    val dateLabel: String
)
