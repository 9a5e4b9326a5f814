/*
 * Routes one callback class through many jobs: the constructor's kind picks a branch in invoke,
 * and owner, extra and the argument are cast to whatever that branch needs. The branches format
 * vendor bullet lines, retry saving consents, post work to handlers, update LiveData and settings
 * state, and report or forward SDK results. The last branch fills a GlobalVendorList from a
 * VendorList and passes it on ready.
 */
package app.consent

import androidx.lifecycle.MutableLiveData
import callbacks.CallbackHandler
import callbacks.CallbackRunnable
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import com.usercentrics.tcf.core.model.gvl.RetentionPeriod
import com.usercentrics.tcf.core.model.gvl.VendorList
import consent.ConsentsService
import consents.DeferredCall
import consents.SaveConsentsTask
import coroutines.HandlerDispatcher
import errors.SdkError
import errors.SdkException
import facade.SdkFacade
import gvl.GlobalVendorList
import kotlin.jvm.internal.Lambda
import location.KeyedLocation
import models.UISettings
import reporting.ErrorReporter
import sdk.InitializationResult
import session.ListCallback
import session.SessionStore
import state.SettingsState
import translations.TranslationException

class ConsentLambda(@JvmField val owner: Any?,
                    @JvmField val kind: Int,
                    @JvmField val extra: Any?) : Lambda<Any?>(1), (Any?) -> Any? {
  /**
   * Kind 0 returns the formatted line and every other branch ends in Unit; a kind paired with
   * arguments of the wrong types fails with ClassCastException at its first cast.
   */
  override fun invoke(p1: Any?): Any? {
    when(kind) {
      0 -> {
        val vendor = p1 as IdAndName; val grp = owner as RetentionPeriod?; val loc = extra as VendorDetails
        // Null when there is no retention period or its map has no entry for the vendor's a, which
        // picks the plain form below.
        val days = grp?.a?.get(vendor.a)
        // For a name " Foo " with 30 days this yields "• Foo (…: 30)" with the C_3 text before the
        // colon; the name is always trimmed.
        return if (days != null) "\u2022 ${vendor.b.trim()} (${loc.getTcf2Settings().C_3}: $days)" else "\u2022 ${vendor.b.trim()}"
      }
      1 -> {
        val err = p1 as Throwable; val fail = owner as ConsentsService
        fail.logger.error("Failed while trying to save consents", err)
        // The failure is logged and not rethrown, and the same SaveConsentsData is dispatched
        // again in a new SaveConsentsTask.
        fail.dispatcher.dispatch(SaveConsentsTask(fail, extra as SaveConsentsData, null))
      }
      2 -> {
        val lang = p1 as List<*>; val store = (owner as CallbackHandler).dispatcher; val pending = extra as ListCallback
        store.post(DeferredCall(pending, 1, lang))
      }
      3 -> (owner as CallbackHandler).dispatcher.post(
          CallbackRunnable(extra as CallbackRunnable, 0)
      )
      4 -> {
        val saved = extra as SessionStore
        // Both stored fields must be set, since a null key or location throws NullPointerException
        // before the owner is called.
        val mk = KeyedLocation(saved.data.key!!, saved.data.location!!)
        (owner as (Any?) -> Any?)(mk)
      }
      5 -> (owner as HandlerDispatcher).handler.removeCallbacks(extra as Runnable)
      6 -> (owner as MutableLiveData<Any?>).setValue((extra as (Any?) -> Any?)(p1))
      7 -> {
        val len = p1 as UISettings; val with = owner as SettingsState; val cb = extra as () -> Any?
        with.settings = len.copy()
        cb()
      }
      8 -> {
        val hd = p1 as Result<*>
        val onObj = extra as (Any?) -> Any?
        if (hd.isSuccess) {
          val hof = hd.getOrNull() as InitializationResult
          // A throw from getReadyStatus is caught here and reaches onObj as an SdkError instead of
          // the listener.
          val status = runCatching { hof.getReadyStatus() }
          if (status.isSuccess) {
            val listener = owner as (Any?) -> Any?
            listener(status.getOrNull() as UsercentricsReadyStatus)
          }
          status.exceptionOrNull()?.let { onObj(SdkError(SdkException(it.message ?: "", it))) }
        }
        // An outer failure must be an SdkException, since any other Throwable fails this cast.
        hd.exceptionOrNull()?.let { obj -> onObj(SdkError(obj as SdkException)) }
      }
      9 -> {
        val payload = p1 as SdkError; val hdr = owner as SdkFacade
        val head = hdr.errorReporter as ErrorReporter
        head.report(payload)
        (extra as (Any?) -> Any?)(payload)
      }
      10 -> {
        val err = p1 as SdkException; val lbl = extra as String; val sink = owner as (Any?) -> Any?
        sink(TranslationException("Unable to fetch language ($lbl) declarations: ${err.errorMessage}", err))
      }
      else -> {
        val list = p1 as VendorList
        val h3 = owner as GlobalVendorList
        h3.specialPurposes = list.f
        h3.stacks = list.i
        h3.purposes = list.g
        h3.specialFeatures = list.h
        h3.dataCategories = list.j
        h3.features = list.k
        h3.listVersion = list.c
        h3.vendors = list.e
        // Vendors must be non-null here, and isReady is set only after mapVendors, so the callback
        // gets a mapped list.
        h3.fullVendorList = h3.vendors!!
        h3.mapVendors(null); h3.isReady = true
        (extra as (Any?) -> Any?)(h3)
      }
    }
    return Unit
  }
}
