/*
 * On run, casts the builder's customization to ProfileDiagnostics and calls onResultReceived when
 * kind is 0, otherwise onDiagnosticReceived, passing code and data unchanged.
 */
package profiles

import app.ui.ConsentDataBuilder

/**
 * Hands a result code and its data to the builder's diagnostics on the builder's executor.
 */
class DiagnosticResultTask(
    private val builder: ConsentDataBuilder,
    private val code: Int,
    private val data: Any?,
    private val kind: Int
) : Runnable {
    override fun run() {
        val diagnostics = builder.customization as ProfileDiagnostics
        if (kind == 0) {
            diagnostics.onResultReceived(code, data)
        } else {
            diagnostics.onDiagnosticReceived(code, data)
        }
    }
}
