package view

import logging.Logger
import config.LogLevel
import translation.TranslationBundle

/**
 * What the banner's views are given: the disclosure loader, the logger and the log level.
 */
class ViewFactory(@JvmField val viewFinder: TranslationBundle, @JvmField val logger: Logger, @JvmField val userSelectionStore: LogLevel)
