package strategy

import logging.Logger
import storage.DeviceStorage

/** What the GDPR and TCF branches of the consent flow read: the storage and the logger. */
class ConsentStrategy(
    @JvmField val deviceStorage: DeviceStorage,
    @JvmField val logger: Logger,
)
