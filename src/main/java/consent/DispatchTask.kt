/*
 * Runs one of twenty behaviours chosen by caseId, with firstArg and input cast to whatever that
 * case needs. The cases cover resending a consent save, fetching rule sets, vendor lists and
 * translations, resetting TCF choice state, building serial descriptors, mapping button rows to
 * styled holders, building a scroll view, choosing a consent policy, handling first-layer and
 * second-layer button clicks, and forwarding values to callbacks. Callers must pair each caseId
 * with matching argument types, or the casts throw ClassCastException. Any caseId outside 0 to 19
 * reaches the footer click branch. The two secondary constructors fix caseId at 5 and at 9.
 */
package consent

import consent.layer.ConsentLambda
import seltenia.ConsentAction
import seltenia.StorageInfo
import model.ButtonType as ActionType
import app.lifecycle.ResultCallbackLambda
import buttons.ConsentType
import buttons.ConsentTypeHolder
import core.ConsentHolder
import core.ConsentPolicyImpl
import core.ConsentRegistry
import core.ConsentResult
import core.ConsentSetting
import core.ConsentSettingsHolder
import errors.ErrorDetails
import errors.LogError
import firstlayer.FullLayerBuilder
import firstlayer.FullLayerLambda
import firstlayer.LinearHolder
import layers.ConsentLayer
import layers.ServiceHolderImpl
import loader.LoaderProvider
import results.toResult
import network.ApiCall
import app.ui.ConsentUiAdapter as PresenterHolder
import requests.RequestFactory
import ruleset.RequestFactoryImpl
import consent.layer.ConsentSdkLoader
import serializers.ResultCallbackLambdaInput
import theme.ThemeHolder
import iab.VendorVector

import android.content.Context

import androidx.core.widget.NestedScrollView

import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooter
import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import com.usercentrics.sdk.v2.settings.data.TCF2Settings

import java.util.ArrayList
import java.util.Locale

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class DispatchTask(
    val firstArg: Any?,
    val caseId: Int,
    val input: Any?,
) : ConsentLambda(0), Function0<Any?> {

    /**
     * Fixes the receiver to the string "kotlin.Unit", so case 5 builds a descriptor with that
     * serial name.
     */
    constructor(serializer: ResultCallbackLambdaInput) : this("kotlin.Unit", 5, serializer)

    /**
     * Leaves the receiver null, so case 9 picks its settings holder from the builder's lazy value.
     */
    constructor(builder: FullLayerBuilder) : this(null, 9, builder)

    @OptIn(InternalSerializationApi::class)
    override fun invoke(): Any? {
        var consentResult: ConsentResult? = null
        var result: Any? = null
        val argument: Any? = input
        val receiver: Any? = firstArg
        when (caseId) {
            // Success path of a consent save: the same data is wrapped in a SaveConsentsJob with a
            // null third argument and handed to the service's dispatcher.
            0 -> {
                val service = receiver as ConsentsService
                val data = argument as SaveConsentsData
                service.dispatcher.dispatch(SaveConsentsJob(service, data, null))
                return Unit
            }
            1 -> {
                (receiver as Function1<Any?, Any?>).invoke(argument as List<*>)
                return Unit
            }
            2 -> {
                val call = receiver as ApiCall
                val api = call.api as RequestFactoryImpl
                val headers = call.headers()
                val id = argument as String
                // The 403 ErrorDetails thrown inside the try is also caught below, logged and
                // rethrown unchanged; only other throwables are wrapped in a generic ErrorDetails
                // with the cause attached.
                try {
                    val url = api.apiConfig.baseUrl + "/ruleSet/" + id + ".json"
                    val response = api.client.get(url, headers)
                    if (response.code == 403) {
                        throw ErrorDetails("Unable to find the Rule Set, please make sure your ruleSetID is correct.", null)
                    }
                    return response
                } catch (error: Throwable) {
                    ConsentRegistry.components?.getLogger()?.error("Failed while fetching ruleSet using id: $id", error)
                    throw if (error is ErrorDetails) error else ErrorDetails("Something went wrong while fetching the Rule Set.", error)
                }
            }
            // Resets the holder's TCF choice state: when a TC model exists, its vendor ids are
            // replaced from the P list of the TCF2 settings, which must then be non-null; then
            // saved and pending choices and the current state are cleared, and the callback runs
            // last so it sees the cleared state.
            3 -> {
                val holder = receiver as ServiceHolderImpl
                val tcfInstance = holder.tcModel
                if (tcfInstance != null) {
                    val vendorManager = tcfInstance
                    if (vendorManager != null) {
                        val settings: TCF2Settings = holder.tcf2Settings()!!
                        val list = settings.P
                        vendorManager.setVendorIds(VendorVector(list))
                    }
                }
                holder.savedChoices.clear()
                holder.pendingChoices.clear()
                holder.currentState = null
                (argument as Function0<Unit>).invoke()
                return Unit
            }
            // Builds an ENUM descriptor whose elements are empty OBJECT descriptors named after
            // each constant, so for element name Color and constant RED the child is named
            // Color.RED.
            4 -> {
                val values = receiver as Array<out Enum<*>>
                val length = values.size
                val elementName = argument as String
                val descriptor = buildSerialDescriptor(elementName, SerialKind.ENUM) {
                    for (value in values) {
                        element(value.name, buildSerialDescriptor(elementName + "." + value.name, StructureKind.OBJECT))
                    }
                }
                return descriptor
            }
            // Builds an OBJECT descriptor with no elements that copies only the annotations from
            // the given serializer's descriptor.
            5 -> {
                val kind = StructureKind.OBJECT
                val descriptors = emptyArray<SerialDescriptor>()
                val serializer = argument as ResultCallbackLambdaInput
                val builder: ClassSerialDescriptorBuilder.() -> Unit = { annotations = serializer.descriptor.annotations }
                return buildSerialDescriptor(receiver as String, kind, *descriptors, builder = builder)
            }
            // Maps rows of actions to rows of ConsentTypeHolder with the same shape, one output
            // row per input row and one holder per button.
            6 -> {
                val rows = receiver as List<*>
                val arrayList = ArrayList<Any?>(rows.size)
                val rowIterator = rows.iterator()
                while (rowIterator.hasNext()) {
                    val row = rowIterator.next() as List<*>
                    val rowButtons = ArrayList<Any?>(row.size)
                    for (button in row as Iterable<ConsentAction>) {
                        val theme = argument as ThemeHolder
                        val actionType: ActionType = button.type
                        // Both mappings depend on enum declaration order; for example, a button
                        // type with ordinal 1 becomes DENY_ALL, which selects theme.buttons.deny,
                        // so reordering either enum changes the styling.
                        val consentType = when (actionType.ordinal) {
                            0 -> ConsentType.ACCEPT_ALL
                            1 -> ConsentType.DENY_ALL
                            2 -> ConsentType.OK
                            3 -> ConsentType.SAVE_SETTINGS
                            4 -> ConsentType.MANAGE_SETTINGS
                            else -> throw NoWhenBranchMatchedException()
                        }
                        val buttonStyle = when (consentType.ordinal) {
                            0 -> theme.buttons.accept
                            1 -> theme.buttons.deny
                            2 -> theme.buttons.ok
                            3 -> theme.buttons.save
                            4 -> theme.buttons.manage
                            else -> throw NoWhenBranchMatchedException()
                        }
                        val backgroundColor = buttonStyle.background
                        val fonts = theme.fonts
                        val typeface = fonts.font
                        // Every button takes the theme's body font size and typeface; colour and
                        // corner radius come from the selected button style.
                        val textSize = fonts.sizes.body
                        val textColor = buttonStyle.text
                        val label = button.label
                        val cornerRadius = buttonStyle.cornerRadius
                        val buttonSettings = ConsentTypeHolder(label, backgroundColor, cornerRadius, textColor, textSize, consentType, typeface)
                        rowButtons.add(buttonSettings)
                    }
                    arrayList.add(rowButtons)
                }
                return arrayList
            }
            7 -> {
                val call = receiver as ApiCall
                val api = call.api as RequestFactory
                val headers = call.headers()
                val language = argument as String
                // The language is normalised before use, so pt_BR becomes pt-br in the request
                // path.
                val url = api.apiConfig.baseUrl + "/gvl/v3/" + language.replace("_", "-").lowercase(Locale.ROOT) + ".json"
                return api.client.get(url, headers)
            }
            8 -> {
                // Builds a scroll view with a fixed view id that fills its viewport, and sets the
                // linear holder's orientation to 1.
                val view = NestedScrollView(receiver as Context, null)
                view.id = 2131296807
                (argument as LinearHolder).orientation = 1
                view.isFillViewport = true
                return view
            }
            9 -> {
                val builder = argument as FullLayerBuilder
                // The receiver settings holder is preferred; the lazy settings value is read only
                // when the receiver is null, and the lazy holder only once a settings holder is
                // found. If neither exists, the result is null.
                val settingsLazy = lazy(FullLayerLambda(builder, 6))
                val holderLazy = lazy(FullLayerLambda(builder, 5))
                val settingsHolder = receiver as ConsentSettingsHolder?
                if (settingsHolder != null) {
                    val value = holderLazy.value as ConsentHolder
                    result = ConsentPolicyImpl(settingsHolder, value)
                } else if ((settingsLazy.value as ConsentSettingsHolder?) != null) {
                    val value = (settingsLazy.value as ConsentSettingsHolder?)!!
                    val value1 = holderLazy.value as ConsentHolder
                    result = ConsentPolicyImpl(value, value1)
                }
                return result
            }
            // The registry is marked ready with the argument only when no function is given; a
            // given function runs instead.
            10 -> {
                val function = receiver as Function0<Unit>?
                if (function != null) {
                    function.invoke()
                    result = Unit
                }
                if (result == null) {
                    ConsentRegistry.instance.ready(Result.success(argument))
                }
                return Unit
            }
            11 -> {
                ConsentRegistry.initialize(receiver as UsercentricsOptions, argument as Context)
                return Unit
            }
            12 -> {
                // The registry takes the new components, which start a fresh initialisation.
                ConsentRegistry.components = receiver as ConsentSetting
                return Unit
            }
            // Wraps the error details in a LogError before handing them to the callback.
            13 -> {
                val exception = argument as ErrorDetails
                val error = LogError(exception)
                (receiver as Function1<Any?, Any?>).invoke(error)
                return Unit
            }
            14 -> {
                (receiver as Function1<Any?, Any?>).invoke(argument as TCFData)
                return Unit
            }
            // Resolves the loader from the provider's lazy finder and wraps the callback as
            // ResultCallbackLambda case 7 before asking it to load the UI.
            15 -> {
                val loader = (receiver as LoaderProvider).finder.value as ConsentSdkLoader
                val function = argument as Function1<Any?, Any?>
                val callback = ResultCallbackLambda(function, 7)
                loader.loadUi(callback)
                return Unit
            }
            // Handles first-layer button clicks by the holder's ConsentType ordinal; every branch
            // except 3 delivers a result, which is null when there is no consent manager or it
            // returned nothing.
            16 -> {
                val type = (argument as ConsentTypeHolder).type
                val builder = receiver as FullLayerBuilder
                val consentManager = builder.consentManager
                val resultCallback = builder.resultCallback
                when (type.ordinal) {
                    0 -> {
                        val response = if (consentManager != null) consentManager.acceptAll(ConsentLayer.FIRST_LAYER) else null
                        if (response != null) {
                            consentResult = response.toResult()
                            result = consentResult
                        }
                        resultCallback.deliver(consentResult)
                    }
                    1 -> {
                        val response = if (consentManager != null) consentManager.denyAll(ConsentLayer.FIRST_LAYER) else null
                        if (response != null) {
                            consentResult = response.toResult()
                            result = consentResult
                        }
                        resultCallback.deliver(consentResult)
                    }
                    2 -> {
                        val response = if (consentManager != null) consentManager.saveDecisions(ConsentLayer.FIRST_LAYER, builder.selection.decisions()) else null
                        if (response != null) {
                            consentResult = response.toResult()
                            result = consentResult
                        }
                        resultCallback.deliver(consentResult)
                    }
                    3 -> {
                        // Save settings delivers nothing here and leaves the work to onSave with a
                        // null argument.
                        builder.onSave(null)
                    }
                    4 -> {
                        // A denyOnMore that is null counts as false, so the more-options button
                        // then accepts all.
                        val response = if (builder.denyOnMore == true) consentManager?.denyAll(ConsentLayer.FIRST_LAYER) else consentManager?.acceptAll(ConsentLayer.FIRST_LAYER)
                        if (response != null) {
                            consentResult = response.toResult()
                            result = consentResult
                        }
                        resultCallback.deliver(consentResult)
                    }
                }
                return Unit
            }
            17 -> {
                val call = receiver as ApiCall
                val api = call.api as RequestFactory
                val headers = call.headers()
                val language = argument as String
                // Unlike case 7, the language is inserted into the path unchanged.
                val url = api.apiConfig.baseUrl + "/translations/translations-" + language + ".json"
                return api.client.get(url, headers)
            }
            18 -> {
                (((receiver as PresenterHolder).value) as Function1<Any?, Any?>).invoke(argument as String)
                return Unit
            }
            19 -> {
                (((receiver as PresenterHolder).extra) as Function1<Any?, Any?>).invoke(argument as StorageInfo)
                return Unit
            }
            else -> {
                // A footer whose view model is still null throws
                // UninitializedPropertyAccessException before the click type is forwarded to its
                // button click handler.
                val viewModel = (receiver as UCSecondLayerFooter).viewModel
                    ?: throw UninitializedPropertyAccessException("lateinit property viewModel has not been initialized")
                val type = (argument as ConsentTypeHolder).type
                viewModel.buttonClickHandler.onClick(type)
                return Unit
            }
        }
    }
}
