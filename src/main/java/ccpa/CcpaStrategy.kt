package ccpa

import logging.Logger
import storage.DeviceStorage

/** What the CCPA branch of the consent flow reads: the stored choice, the storage and the logger. */
class CcpaStrategy(
    @JvmField val dataSource: CcpaDataSource,
    @JvmField val deviceStorage: DeviceStorage,
    @JvmField val logger: Logger,
)
