package layers

typealias ConsentLayer = layers.LayerType
