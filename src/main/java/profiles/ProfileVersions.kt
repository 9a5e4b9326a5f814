/*
 * Holds one four-byte array per API level range; they are shared mutable arrays, so callers must
 * not write into them.
 */
package profiles

/**
 * The profile format version bytes each range of API levels reads.
 */
object ProfileVersions {
    @JvmField val FOR_API_31 = byteArrayOf(48, 49, 53, 0)
    @JvmField val FOR_API_28 = byteArrayOf(48, 49, 48, 0)
    @JvmField val FOR_API_27 = byteArrayOf(48, 48, 57, 0)
    @JvmField val FOR_API_26 = byteArrayOf(48, 48, 53, 0)
    @JvmField val FOR_API_24 = byteArrayOf(48, 48, 49, 0)
}
