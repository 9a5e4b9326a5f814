/*
 * Holds a title and its list of text lines about device storage.
 */
package seltenia

data class SelteNiaDeviceStorageContent(
    val title: String,
    val content: List<String>
)
