package json

/**
 * Char arrays handed back by DialogBuilder's char-buffer kind, the JSON writer's buffer, kept
 * for reuse while they add up to less than maxChars.
 */
object CharBufferPool {
    const val maxChars = 1024 * 1024
    @JvmField val arrays = ArrayDeque<CharArray>()
    @JvmField var totalChars = 0

    // A pooled array when there is one, else a new one of 128 chars.
    fun take(): CharArray = synchronized(this) {
        arrays.removeLastOrNull()?.also { totalChars -= it.size }
    } ?: CharArray(128)
}
