/*
 * Holds HTTP-style headers as one flat array, with names at even indexes and values at odd ones.
 * The array is filled by ConsentHandler's list role, and newBuilder copies it back into a fresh
 * builder. Name lookups ignore case, and the last match wins. toString masks credential headers.
 */
package app.activity

import java.util.ArrayList

class Headers(@JvmField val namesAndValues: Array<String>) : Iterable<Pair<String, String>> {
    fun getNameAt(index: Int): String {
        return namesAndValues[index * 2]
    }

    fun getValueAt(index: Int): String {
        return namesAndValues[index * 2 + 1]
    }

    /**
     * Equality and hashing compare the whole array, so pair order and name case both matter.
     */
    override fun equals(other: Any?): Boolean =
        other is Headers && namesAndValues.contentEquals(other.namesAndValues)

    /**
     * The builder gets its own copy of the entries, so edits to it never change this instance.
     */
    fun newBuilder(): ConsentHandler {
        val taggedValuesProgression = ConsentHandler(0)
        @Suppress("UNCHECKED_CAST")
        (taggedValuesProgression.delegate as ArrayList<String>).addAll(namesAndValues)
        return taggedValuesProgression
    }

    fun size(): Int = namesAndValues.size / 2

    override fun iterator(): Iterator<Pair<String, String>> {
        val sizeBefore = size()
        // The pairs are copied into an array up front, and iteration walks that copy.
        return Array(sizeBefore) { i ->
            Pair<String, String>(getNameAt(i), getValueAt(i))
        }.iterator()
    }

    /**
     * Scans from the last pair backwards, so with duplicates the latest value wins. For example,
     * with [X,1,x,2], getValue("X") returns "2"; with no match it returns null.
     */
    fun getValue(name: String): String? {
        val namesAndValues = namesAndValues
        for (i in namesAndValues.size - 2 downTo 0 step 2) {
            if (name.equals(namesAndValues[i], ignoreCase = true)) {
                return namesAndValues[i + 1]
            }
        }
        return null
    }

    override fun hashCode(): Int {
        return namesAndValues.contentHashCode()
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        val sizeBefore = size()
        for (i in 0 until sizeBefore) {
            val name = getNameAt(i)
            val content = getValueAt(i)
            stringBuilder.append(name)
            stringBuilder.append(": ")
            var redactedText = "\u2588\u2588"
            // For a sensitive header, two block characters are printed in place of the value.
            if (!isSensitiveHeader(name)) redactedText = content
            stringBuilder.append(redactedText)
            stringBuilder.append("\n")
        }
        return stringBuilder.toString()
    }

    companion object {
        // These headers carry credentials.
        @JvmStatic
        fun isSensitiveHeader(name: String): Boolean =
            name.equals("Authorization", ignoreCase = true) ||
                name.equals("Cookie", ignoreCase = true) ||
                name.equals("Proxy-Authorization", ignoreCase = true) ||
                name.equals("Set-Cookie", ignoreCase = true)
    }
}
