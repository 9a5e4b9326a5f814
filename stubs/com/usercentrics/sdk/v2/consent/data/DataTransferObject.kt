// Stand-in for the consent SDK's class: a consent decision ready to be sent.
package com.usercentrics.sdk.v2.consent.data

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import seltenia.ActionType
import model.ConsentType
import seltenia.ServiceConsent

data class DataTransferObject(
    // What was done and how, the settings it was done under, each service's status, and when (s)
    val b: DataTransferObjectConsent,
    val c: DataTransferObjectSettings,
    val d: List<DataTransferObjectService>,
    val e: Long
) {
    companion object {
        /** Builds the decision for these services as they stand now, timestamped in seconds. */
        fun a(
            companion: Companion,
            settings: UsercentricsSettings,
            controllerId: String,
            services: List<ServiceConsent>,
            action: ActionType,
            type: ConsentType
        ): DataTransferObject = DataTransferObject(
            DataTransferObjectConsent(action, type),
            DataTransferObjectSettings(settings.y, controllerId, settings.d_2, settings.c),
            services.map { DataTransferObjectService(it.id, it.consent.status, it.version) },
            System.currentTimeMillis() / 1000
        )
    }
}
