package view

/** The view a layer controller renders into: the second layer. */
typealias ContentView = ui.layer.LayerView
