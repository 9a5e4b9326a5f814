package seltenia

/**
 * One shown history line: the decision's label, its formatted date and whether consent was given.
 */
data class CookieEntry(
    val decisionText: String,
    val date: String,
    val consented: Boolean
)
