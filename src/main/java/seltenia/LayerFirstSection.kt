package seltenia

import config.LayoutPosition

/**
 * The first layer's header; closeLabel is the text of the close link.
 */
class LayerFirstSection(
    override val title: String,
    override val subtitle: String?,
    override val contentDescription: String,
    override val links: List<*>,
    override val logoPosition: LayoutPosition,
    override val logoUrl: String?,
    override val extras: HeaderExtras?,
    override val showCloseButton: Boolean?,
    val closeLabel: String?
) : HeaderSettings
