/*
 * Turns a vendor's TCF data into titled text sections for display, each a bullet list built by sec
 * through ConsentLambda kind 0 and titled from the TCF2 settings. A list that renders to blank
 * text gives a null section.
 */
package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.tcf.core.model.gvl.RetentionPeriod
import core.Labels
import models.Section
import models.TextContent
import models.VendorEntry
import consent.adapter.VendorProps

class VendorDetails(v: VendorProps, @JvmField val settings: UsercentricsSettings, @JvmField val labels: Labels) {
  @JvmField val vendorSettings = VendorEntry(v, settings.t!!.A)
  @JvmField val vendor = v.vendor
  /**
   * Only purposes and special features get a retention period, so only their bullets can carry a
   * day count.
   */
  @JvmField val purposes = sec(getTcf2Settings().l, vendor.i, vendor.u?.b)
  @JvmField val specialPurposes = sec(getTcf2Settings().B, vendor.v, null)
  @JvmField val retentionPeriod = vendor.u?.a?.let { days -> Section(getTcf2Settings().C_3, TextContent("\u2022 $days")) }
  @JvmField val features = sec(getTcf2Settings().k, vendor.f, null)
  @JvmField val specialFeatures = sec(getTcf2Settings().n, vendor.l, vendor.u?.c)
  @JvmField val dataCategories = sec(getTcf2Settings().j, vendor.b, null)
  @JvmField val stacks = sec(getTcf2Settings().m, vendor.k, null)
  // Each entry is rendered by the shared lambda class as a bullet line; blank output means no section
  fun sec(title: String, items: List<*>, ret: RetentionPeriod?) = items.joinToString("\n", transform = ConsentLambda(ret, 0, this) as (Any?) -> CharSequence).takeIf { !it.isBlank() }?.let { Section(title, TextContent(it)) }
  /**
   * Throws NullPointerException when settings has no t, which already fails while the fields above
   * initialise.
   */
  fun getTcf2Settings() = settings.t!!
}
