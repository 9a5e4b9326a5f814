/*
 * Holds one consent decision's date, shown text and outcome.
 */
package app.consent.ui

class ConsentRecord(
    val date: String,
    val decisionText: String,
    val consented: Boolean
)
