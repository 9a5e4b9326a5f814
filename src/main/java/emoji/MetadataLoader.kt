/*
 * Declares how emoji metadata loading is started.
 */
package emoji

import common.LoadCallback

interface MetadataLoader {
    // Starts loading the emoji metadata in the background; callback hears the result.
    fun initialize(callback: LoadCallback)
}
