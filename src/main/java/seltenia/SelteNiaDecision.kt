package seltenia

/**
 * Decision settings.
 *
 * @property serviceId ID of the service
 * @property values decision values
 */
data class SelteNiaDecision(
        val serviceId: String,
        val values: Map<String, Any?>) {

    /**
     * The empty companion object allows extension functions to be declared on it.
     */
    companion object
}
