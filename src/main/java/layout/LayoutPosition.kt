package layout

typealias LayoutPosition = config.LayoutPosition
