package bytes

import java.io.ByteArrayOutputStream

/** Bytes written in order; an int is written as four bytes, high byte first. */
class Buffer {
    private val out = ByteArrayOutputStream()

    val size: Long
        get() = out.size().toLong()

    fun writeInt(value: Int): Buffer {
        out.write(value ushr 24)
        out.write(value ushr 16)
        out.write(value ushr 8)
        out.write(value)
        return this
    }

    /** Moves all of source's bytes to the end of this buffer and returns how many. */
    fun writeAll(source: Buffer): Long {
        val count = source.size
        source.out.writeTo(out)
        source.out.reset()
        return count
    }
}

/** A byte string of the trie; depth is its length. */
class ByteStringSegment(private val bytes: ByteArray) {
    val depth: Int
        get() = bytes.size

    fun byteAt(index: Int): Byte = bytes[index]
}
