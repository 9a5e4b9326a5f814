package mapping

import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

/** The legal bases a vendor declares, in the shape they are stored in: legitimate interests, consents, special purposes. */
fun TCFVendor.toStorageVendor(): StorageVendor =
    StorageVendor(j.map { it.a }, i.map { it.a }, v.map { it.a })
