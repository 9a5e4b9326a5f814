package facade

import reporting.ErrorReporter

/** What an error callback needs of the SDK: where errors are reported. */
class SdkFacade(@JvmField val errorReporter: ErrorReporter)
