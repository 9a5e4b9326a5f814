package results

import com.usercentrics.sdk.ui.PredefinedUIResponse
import mediator.ConsentDecision

/** What the banner reports for a decision taken on one of its layers. */
fun ConsentDecision.toResult(): PredefinedUIResponse = PredefinedUIResponse(interaction, consents, controllerId)
