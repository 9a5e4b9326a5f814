/*
 * Runs one of many unrelated deferred tasks, chosen by selector, on the value it was built with.
 * The tasks include building FeatureGroup lists from TCF data, preparing a storage directory,
 * reading resources and views, compiling a database statement, fetching remote JSON, dispatching
 * payloads to listeners and resolving the stored UI variant. invoke casts value to the type its
 * branch needs, so pairing a selector with a value of another type throws ClassCastException.
 * Selectors without their own branch fall through to the UI variant branch.
 */
package app.consent

import runtime.ConsentLambda
import model.LazyComponent
import model.UiVariant
import com.sweerney.journeet.ddata.DAppDb
import app.game.DatabaseSession
import com.usercentrics.sdk.UpdatedConsentPayload
import com.usercentrics.sdk.mediation.data.MediationResultPayload
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.services.tcf.interfaces.TCFSpecialFeature
import com.usercentrics.sdk.ui.components.UCTextView
import core.EventChannels
import consent.adapter.FeatureGroup
import descriptors.BuiltDescriptor
import footers.FooterView
import headers.HeaderView
import kotlinx.serialization.descriptors.SerialDescriptor
import app.consent.ui.ConsentLinkView
import panels.ContentPanelView
import reflection.ClassChecker
import repository.RemoteRepository
import api.RemoteApi
import serializers.BaseClassSerializer
import app.ui.ServiceComparator
import source.SourceHolder
import theme.ThemeSource
import utils.StringUtils
import values.NestedValueHolder
import storage.DeviceStorageImpl
import java.io.File
import lazyinit.ConsentHolder

/**
 * Deferred computations; [selector] picks the one to run on [value].
 */
class DeferredFactory(val selector: Int, val value: Any?) : ConsentLambda(0), Function0<Any?> {
    override fun invoke(): Any? {
        val target = value
        when (selector) {
            0 -> {
                val tcfData = (target as ConsentContext).tcfData
                // Groups follow the order that ServiceComparator(10) gives the stacks, one
                // FeatureGroup per stack.
                val stacks = tcfData.e.sortedWith(ServiceComparator(10))
                val groups = ArrayList<FeatureGroup>()
                for (stack in stacks) {
                    val stackPurposes = ArrayList<TCFPurpose>()
                    for (purpose in tcfData.b) {
                        // A purpose joins a stack when its c is listed in stack.d; special
                        // features below match on stack.e the same way.
                        if (stack.d.contains(purpose.c)) {
                            stackPurposes.add(purpose)
                        }
                    }
                    val stackFeatures = ArrayList<TCFSpecialFeature>()
                    for (feature in tcfData.c) {
                        if (stack.e.contains(feature.c)) {
                            stackFeatures.add(feature)
                        }
                    }
                    val hasConsent: Boolean
                    // Only e equal to true counts; null and false do not. For example, matched e
                    // values null and false give false, and adding one true gives true.
                    hasConsent = stackPurposes.any { it.e == true } || stackFeatures.any { it.e == true }
                    groups.add(FeatureGroup(hasConsent, stack))
                }
                // Returned as a read-only List copy.
                return groups.toList()
            }
            1 -> return (target as SourceHolder).source.load()
            2 -> {
                val directory = target as File
                val usercentricsDirectory = File(directory, "usercentrics")
                // The mkdirs result is ignored, so the File is returned whether the directory was
                // just created, already existed or could not be made.
                usercentricsDirectory.mkdirs()
                return usercentricsDirectory
            }
            3 -> {
                val serializer = target as BaseClassSerializer
                // The descriptor always gets the fixed name kotlinx.serialization.Polymorphic and
                // no type parameters, bound to the serializer's base class.
                return serializer.descriptor
            }
            4 -> return (target as NestedValueHolder).inner.value
            5 -> {
                val descriptor = target as BuiltDescriptor
                return descriptor.hashCode()
            }
            7 -> return (target as ContentPanelView).getResources().getDimensionPixelOffset(2131100463)
            8 -> {
                val database = (target as DatabaseSession).database as DAppDb
                // Both checks run before writableDatabase is opened and the statement is compiled.
                database.assertNotMainThread()
                database.assertNotSuspendingTransaction()
                // The two placeholders bind key and value in that order. INSERT OR REPLACE
                // overwrites a row whose key conflicts with a unique constraint instead of
                // failing.
                return database.openHelper.writableDatabase.compileStatement("INSERT OR REPLACE INTO `table_name` (`key`,`value`) VALUES (?,?)")
            }
            9 -> return target as List<*>
            // getDimension gives a float that toInt truncates toward zero, so 12.7 becomes 12.
            10 -> return ((target as HeaderView).context.getResources().getDimension(2131100452)).toInt()
            11 -> return (((target as LazyComponent).holder as ConsentHolder).value as ThemeSource).resolve()
            // findViewById returns null when no view with that id is in the hierarchy.
            13 -> return (target as ConsentLinkView).findViewById<UCTextView>(2131296871)
            14 -> {
                val repository = target as RemoteRepository
                val api = repository.api as RemoteApi
                val headers = repository.headers()
                // The path is appended straight to baseUrl with no separator added.
                val url = api.apiConfig.baseUrl + "/gvl/v3/en.json"
                return api.client.get(url, headers)
            }
            16 -> return (target as FooterView).getResources().getDimensionPixelOffset(2131100456)
            18 -> {
                val channel = EventChannels.mediationResults
                val listeners = channel.listeners as ArrayList<*>
                // With no listeners, the payload is parked in pending and replaces any earlier
                // one. Otherwise each listener is called in list order and pending is left
                // untouched.
                if (listeners.isEmpty()) {
                    channel.pending = target as MediationResultPayload
                } else {
                    for (listener in listeners) {
                        (listener as (Any?) -> Any?).invoke(target)
                    }
                }
                return Unit
            }
            19 -> {
                // Same delivery rule as the mediation channel, applied to consent updates.
                val channel = EventChannels.consentUpdates
                val listeners = channel.listeners as ArrayList<*>
                if (listeners.isEmpty()) {
                    channel.pending = target as UpdatedConsentPayload
                } else {
                    for (listener in listeners) {
                        (listener as (Any?) -> Any?).invoke(target)
                    }
                }
                return Unit
            }
            20 -> {
                val repository = target as RemoteRepository
                val api = repository.api as RemoteApi
                val headers = repository.headers()
                val url = api.apiConfig.baseUrl + "/tcfac/acp.json"
                return api.client.get(url, headers)
            }
            else -> {
                val variantSettings = target as DeviceStorageImpl
                val storage = variantSettings.store
                var variant: UiVariant? = null
                // A missing key leaves variant null, and a stored value is used only when
                // StringUtils.normalize returns non-null.
                val stored = storage.getString("ui_variant", null)
                if (stored != null) {
                    val normalized = StringUtils.normalize(stored)
                    if (normalized != null) {
                        // The key is removed before valueOf, so a stored value is consumed once. A
                        // value matching no UiVariant constant makes valueOf throw
                        // IllegalArgumentException after the removal.
                        storage.remove("ui_variant")
                        variant = UiVariant.valueOf(normalized)
                    }
                }
                // Without a stored variant the result depends on the UCSelteNiaFlag class:
                // absent gives custom, present gives predefined.
                return if (variant != null) {
                    variant.name
                } else if (!ClassChecker.isPresent("com.usercentrics.sdk.bridge.UCSelteNiaFlag") &&
                    !ClassChecker.isPresent("com.usercentrics.sdk.bridge.UCSelteNiaFlag")) {
                    "custom"
                } else {
                    "predefined"
                }
            }
        }
    }
}
