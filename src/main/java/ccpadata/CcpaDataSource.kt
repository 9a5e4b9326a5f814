package ccpadata

typealias CcpaDataSource = ccpa.CcpaDataSource
