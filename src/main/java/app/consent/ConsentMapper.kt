/*
 * Turns a legacy consent category into a ConsentStatus whose entries each pair a settings label, a
 * formatted date and the record's status, keeping the category status as it is. Only instances
 * built with UsercentricsSettings can map, since the no-argument constructor leaves a map that
 * fails the cast.
 */
package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import datetime.Timestamp
import seltenia.ConsentCategory
import seltenia.ConsentStatus
import model.ConsentType
import seltenia.CookieEntry

abstract class ConsentMapper {

    // Holds the settings, or an empty map when created without them.
    val settings: Any

    constructor() {
        this.settings = LinkedHashMap<Any, Any>()
    }

    constructor(settings: UsercentricsSettings) {
        this.settings = settings
    }

    open fun mapConsents(legacyConsent: ConsentCategory): ConsentStatus {
        val categories = legacyConsent.history.map { consentRecord ->
            val implicitConsented = consentRecord.status
            val labels = (this.settings as UsercentricsSettings).a
            val type = consentRecord.type
            // True with IMPLICIT gives J0, false with IMPLICIT gives I0, false with EXPLICIT gives
            // U, and any other pair, such as true with EXPLICIT, gives f0.
            val consentId =
                if (implicitConsented && type == ConsentType.IMPLICIT) labels.J0
                else if (!implicitConsented && type == ConsentType.IMPLICIT) labels.I0
                else if (!implicitConsented && type == ConsentType.EXPLICIT) labels.U
                else labels.f0

            val timestamp = Timestamp(consentRecord.timestamp)
            val date = Timestamp.dateFormat.format(timestamp.calendar.time)

            CookieEntry(
                consentId,
                date,
                implicitConsented
            )
        }

        return ConsentStatus(categories, legacyConsent.status)
    }
}
