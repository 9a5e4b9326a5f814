package layers

/** The layer a decision was taken on. */
enum class LayerType {
    FIRST_LAYER,
    SECOND_LAYER
}
