/*
 * Passes its file, secondary file, name and mode unchanged to FileConfig.
 */
package app.model

import java.io.File

class DefaultFileConfig(file: File, secondaryFile: File, name: String, mode: Int) : FileConfig(file, secondaryFile, name, mode)
