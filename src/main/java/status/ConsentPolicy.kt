/*
 * One flag, marked volatile so a change made on one thread is seen by readers on other threads.
 */
package status

/**
 * With isStatic set, a document already received in this run is used again instead of being
 * fetched anew.
 */
class ConsentPolicy {
    @Volatile @JvmField var isStatic: Boolean = false
}
