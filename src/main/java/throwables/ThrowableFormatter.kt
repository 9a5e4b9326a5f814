/*
 * Captures printStackTrace output in memory. The PrintWriter is closed, and so flushed, before the
 * buffer is read.
 */
package throwables

import java.io.PrintWriter
import java.io.StringWriter

object ThrowableFormatter {
    // The throwable's stack trace with its causes, as printStackTrace writes it.
    @JvmStatic
    fun stackTraceOf(throwable: Throwable): String {
        val writer = StringWriter()
        PrintWriter(writer).use { throwable.printStackTrace(it) }
        return writer.toString()
    }
}
