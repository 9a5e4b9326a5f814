// Stand-in for the consent SDK's class: the second layer's view.
package r2

typealias f_2 = ui.layer.LayerView
