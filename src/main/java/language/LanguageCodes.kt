package language

typealias LanguageCodes = languages.LanguageCodes
