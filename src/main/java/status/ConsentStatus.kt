/*
 * Maps URLs to answers in a ConcurrentHashMap, so threads may read and write it concurrently; null
 * keys or values throw.
 */
package status

import java.util.concurrent.ConcurrentHashMap

/**
 * The last answer received for each URL in this run.
 */
class ConsentStatus {
    @JvmField val documents: MutableMap<String, String> = ConcurrentHashMap()
}
