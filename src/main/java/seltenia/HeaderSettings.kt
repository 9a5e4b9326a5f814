/*
 * One header shape for all layers, so the first layer's header and the others render through the
 * same properties.
 */
package seltenia

import config.LayoutPosition

/**
 * What a layer's header shows.
 */
interface HeaderSettings {
    val title: String
    val subtitle: String?
    val contentDescription: String
    val links: List<*>
    val logoPosition: LayoutPosition
    val logoUrl: String?
    val extras: HeaderExtras?
    val showCloseButton: Boolean?
}
