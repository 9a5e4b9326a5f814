/*
 * Groups cards under an optional title and an optional controller-ID setting.
 */
package seltenia

data class SelteNiaCardUISection(
    val title: String?,
    val cards: List<SelteNiaCardUI>,
    val controllerID: SelteNiaControllerIDSettings?
)
