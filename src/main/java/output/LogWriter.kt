/*
 * A fun interface, so a lambda taking one line can implement it.
 */
package output

/**
 * Where logging.ConsoleLogger writes its lines.
 */
fun interface LogWriter {
    fun println(line: String)
}
