package ccpa

typealias CcpaService = ccpa.CcpaDataSource
