/*
 * LabelPair is another name for textlabels.GeneralLabels.
 */
package text

typealias LabelPair = textlabels.GeneralLabels
