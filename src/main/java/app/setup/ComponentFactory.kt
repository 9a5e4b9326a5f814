/*
 * Holds the build step for most of the lazy SdkComponents dependencies. Each instance keeps the
 * components and a case number, and invoke builds the matching object on demand. The parts each
 * case needs come from other lazy fields, read through .value and cast to their type, or from
 * getters. Asking for one object can therefore build a chain of others first, and a value of the
 * wrong type throws ClassCastException at the cast.
 */
package app.setup

import acm.AdditionalConsentModeService
import analytics.Analytics
import android.content.Context
import api.ApiConfig
import app.lifecycle.LifecycleTimer
import ccpa.CcpaDataSource
import ccpa.CcpaStrategy
import consent.ConsentRepository
import consent.ConsentsService
import consent.adapter.ConsentFacade
import consent.flow.ConsentFlow
import consent.layer.ConsentSdkLoader
import consentapi.GetConsentsApi
import consentapi.NetworkOptions
import consentapi.NetworkRegion
import consentapi.SaveConsentsApi
import core.IdGenerator
import core.ServicesMapper
import core.SettingsMapper
import dispatch.Dispatcher
import facade.DataFacade
import initialvalues.DefaultInitialValuesStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.jvm.internal.Lambda
import legacy.ServiceHolder
import legal.LegalBasisHolder
import location.LocationService
import notifications.ConsentNotifier
import network.RequestClient
import request.RequestFactory
import service.ServiceData
import status.ConsentStatus
import storage.DeviceStorage
import storage.SharedPreferencesStore
import strategy.ConsentStrategy
import tcfservice.TcfFacade
import translation.TranslationBundle
import vendorlist.VendorListSource

// Builds one of the lazily created SdkComponents dependencies, selected by [case].
class ComponentFactory(@JvmField val components: SdkComponents, @JvmField val case: Int) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        val c = components
        // Read for every case, so even cases that ignore the context build applicationContext
        // first.
        val context = c.applicationContext.value as Context
        return when (case) {
            // Cases 0 and 1 each create their own RequestFactory on the shared request client and
            // the cache's ApiConfig, with different last arguments.
            0 -> AdditionalConsentModeService(c.settingsProvider.value as DeviceStorage,
                RequestFactory(c.getRequestClient(), c.cache.value as ApiConfig, 6), c.getLogger())
            1 -> VendorListSource(c.getSettingsProvider(), RequestFactory(c.getRequestClient(), c.cache.value as ApiConfig, 5), c.getJsonParser())
            // The SupervisorJob keeps one failing child from cancelling the scope's other
            // coroutines.
            2 -> CoroutineScope(SupervisorJob() + Dispatchers.IO)
            3 -> Analytics(c.getSettingsProvider(), c.getLogger())
            // Reading dispatcher, permutationGenerator and endpointsMeta runs their own lazies
            // first if they are not yet built.
            4 -> TcfFacade(c.getLogger(), c.getTimerService(), c.settingsProvider.value as DeviceStorage,
                c.dispatcher.value as ConsentRepository, c.permutationGenerator.value as AdditionalConsentModeService,
                c.endpointsMeta.value as VendorListSource)
            5 -> CcpaDataSource(c.settingsProvider.value as DeviceStorage)
            6 -> ConsentsService(c.getSettingsProvider(), c.getLogger(), c.timerLock.value as GetConsentsApi,
                c.closer.value as SaveConsentsApi, c.settingsProvider.value as DeviceStorage, c.getTimerService(),
                c.storage.value as ServiceHolder)
            7 -> TranslationBundle(c.getRequestClient())
            // The IAB entries live in the default preferences, where other parties read them.
            8 -> SharedPreferencesStore(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE))
            9 -> DataFacade(c.storage.value as ServiceHolder, c.getTimerService(), c.settingsProvider.value as DeviceStorage,
                c.dispatcher.value as ConsentRepository, c.navigation.value as ConsentNotifier)
            // A private preferences file of its own, apart from the default preferences of case 8.
            10 -> SharedPreferencesStore(context.getSharedPreferences("usercentrics", Context.MODE_PRIVATE))
            // The Dispatcher runs on whatever scope the network lazy holds.
            11 -> Dispatcher(c.network.value as CoroutineScope)
            12 -> ConsentStatus()
            13 -> ServiceHolder()
            // The httpClient lazy's value is cast to Long and passed on as is.
            14 -> RequestClient(c.httpClient.value as Long)
            15 -> CcpaStrategy(c.ccpaDataSource, c.settingsProvider.value as DeviceStorage, c.getLogger())
            // The GDPR strategy; 19 is the TCF one.
            16 -> ConsentStrategy(c.settingsProvider.value as DeviceStorage, c.getLogger())
            // Needs the most parts: reading it can build the TCF facade, the ACM service and the
            // CCPA strategy first.
            17 -> DefaultInitialValuesStrategy(c.storage.value as ServiceHolder, c.locationService, c.getDataFacade(),
                c.nextAction.value as TcfFacade, c.permutationGenerator.value as AdditionalConsentModeService,
                c.socketManager.value as CcpaStrategy, c.consentSession)
            18 -> LifecycleTimer()
            19 -> ConsentStrategy(c.settingsProvider.value as DeviceStorage, c.getLogger())
            // Read once the consent flow has its variant, i.e. after initialisation.
            20 -> ConsentSdkLoader(c.getTimerService(), c.storage.value as ServiceHolder, c.listLoader.value as LegalBasisHolder,
                c.repository, c.ccpaDataSource, c.permutationGenerator.value as AdditionalConsentModeService,
                c.consentSession.variant!!, c.getSettingsProvider())
            21 -> LocationService()
            // Forwards the logger lazy's value; nothing new is built.
            22 -> c.logger.value
            // Always built on ApiConfig's default base URL.
            23 -> ApiConfig(ApiConfig.DEFAULT_BASE_URL)
            // Built like the save API of case 27: the shared request client, the default network
            // region and activityTracker.
            24 -> GetConsentsApi(c.getRequestClient(), NetworkOptions(NetworkRegion.DEFAULT), c.activityTracker)
            // Consents changed by the SDK itself reach the app as the user's own changes do.
            25 -> ConsentNotifier { ConsentFacade(c, c.options).collectConsents() }
            // Takes two ConsentStrategy values, propertyWrapper before uiLookup, so their order
            // decides which strategy fills which parameter.
            26 -> ConsentFlow(c.getDataFacade(), c.settingsProvider.value as DeviceStorage, c.storage.value as ServiceHolder,
                c.locationService, c.repository, c.socketManager.value as CcpaStrategy, c.propertyWrapper.value as ConsentStrategy,
                c.uiLookup.value as ConsentStrategy, c.languageSettings, c.permutationGenerator.value as AdditionalConsentModeService,
                c.getLogger())
            27 -> SaveConsentsApi(c.getRequestClient(), NetworkOptions(NetworkRegion.DEFAULT), c.activityTracker)
            28 -> SettingsMapper(c.resolverFactory.value as ServicesMapper, c.messageParser.value as IdGenerator)
            else -> ServiceData(c.listLoader.value as LegalBasisHolder)
        }
    }
}
