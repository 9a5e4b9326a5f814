/*
 * A function object that passes each picked language straight to builder.changeLanguage on the
 * calling thread.
 */
package sdk

import builder.ConsentBuilder

/** Receives the language picked in the banner and has the builder show the banner in it. */
class LanguageUpdater(val kind: Int, val builder: ConsentBuilder) : (String) -> Unit {
    override fun invoke(language: String) {
        builder.changeLanguage(language)
    }
}
