// Stand-in for the consent SDK's class: the action and type of a consent decision.
package com.usercentrics.sdk.v2.consent.data

import seltenia.ActionType
import model.ConsentType

data class DataTransferObjectConsent(
    val a: ActionType,
    val b: ConsentType
)
