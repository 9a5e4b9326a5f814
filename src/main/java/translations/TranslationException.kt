package translations

import errors.SdkException

/** The translations of a language could not be fetched. */
class TranslationException(message: String, cause: Throwable?) : SdkException(message, cause)
