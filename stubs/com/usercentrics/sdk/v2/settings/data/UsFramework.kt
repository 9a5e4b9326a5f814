// Stand-in for the consent SDK's class: the US privacy framework a settings document is under.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable

@Serializable
enum class UsFramework { CCPA, VCDPA, CPA, CTDPA, UCPA }
