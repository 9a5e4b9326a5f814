/*
 * Keeps mapped settings per language in a concurrent map; setting a language again replaces its
 * earlier entry.
 */
package dispatch

import seltenia.ConsentSettings
import java.util.concurrent.ConcurrentHashMap

/**
 * The mapped settings of each language loaded in this run.
 */
class SettingsCache {
    private val byLanguage = ConcurrentHashMap<String, ConsentSettings>()

    operator fun set(language: String, settings: ConsentSettings) {
        byLanguage[language] = settings
    }
}
