/*
 * FloatingPopup is only a second name for textlabels.GeneralLabels.
 */
package ui.overlay

typealias FloatingPopup = textlabels.GeneralLabels
