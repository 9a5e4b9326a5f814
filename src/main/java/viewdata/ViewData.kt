package viewdata

/** The built layers of a banner with the controller id and the options they were loaded under. */
typealias ViewData = layerdata.LayerData
