/*
 * DiagnosticResultTask calls one of these two, choosing by its kind.
 */
package profiles

/**
 * Receives the codes reported while a startup profile is written.
 */
interface ProfileDiagnostics {
    fun onDiagnosticReceived(code: Int, data: Any?)

    fun onResultReceived(code: Int, data: Any?)
}
