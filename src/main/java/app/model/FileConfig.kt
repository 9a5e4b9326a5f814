package app.model

import java.io.File

/**
 * A file with its secondary copy, a name and an access mode.
 */
open class FileConfig(
    @JvmField val file: File,
    @JvmField val secondaryFile: File,
    @JvmField val name: String,
    @JvmField val mode: Int
)
