// Stand-in for the consent SDK's class: the result of passing consents on to mediation.
package com.usercentrics.sdk.mediation.data

class MediationResultPayload
