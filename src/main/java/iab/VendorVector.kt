package iab

/** A set of vendor, purpose or stack ids. */
class VendorVector(ids: Collection<Int>) {
    @JvmField val ids: MutableSet<Int> = ids.toSortedSet()
}
