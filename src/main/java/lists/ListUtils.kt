package lists

import seltenia.ServiceConsent

object ListUtils {
    /** [all] with each service replaced by the entry of [updated] that has its id. */
    fun merge(all: List<ServiceConsent>, updated: List<ServiceConsent>): List<ServiceConsent> {
        val byId = updated.associateBy { it.id }
        return all.map { byId[it.id] ?: it }
    }
}
