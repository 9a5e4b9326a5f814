package seltenia

import buttonlabels.ButtonLabels
import textlabels.GeneralLabels

/**
 * All labels of a layer: general texts, service details titles, button texts and the
 * accessibility labels.
 */
data class LabelSet(
    val generalLabels: GeneralLabels,
    val labelsHolder: LabelsHolder,
    val tcfData: ButtonLabels,
    val ariaLabels: SelteNiaHeader
)
