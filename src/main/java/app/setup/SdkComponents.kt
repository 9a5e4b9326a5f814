/*
 * Holds the SDK's dependencies as Kotlin lazies whose initializers are factory objects, most given
 * this instance and a case number, so nothing is built until first read. Factories reach back into
 * this object, so reading one lazy can build a chain of others, such as the device storage needing
 * preferences and tcfCache. Typed getters and properties cast a lazy's value to the type its case
 * produces. The properties that return a Lazy itself let callers put off construction. lazy() is
 * synchronized by default, so concurrent first reads share one successfully built instance.
 */
package app.setup

import analytics.Analytics
import android.content.Context
import app.lifecycle.LifecycleTimer
import app.settings.SettingsDependencies
import appcontext.ContextProvider
import bundle.ServiceBundle
import ccpa.CcpaDataSource
import com.usercentrics.sdk.UsercentricsOptions
import data.DataFacade
import consent.flow.ConsentFlow
import consent.flow.SdkController
import controller.ControllerFactory
import core.SettingsMapper
import dispatch.Dispatcher
import dispatch.TaskDispatcher
import json.JsonParser
import kotlinx.coroutines.Dispatchers
import legacy.ServiceHolder
import legal.LegalBasisHolder
import location.LocationService
import logging.Logger
import network.RequestClient
import seltenia.ConsentSettings
import service.ServiceData
import text.MessageFormatter
import tcfservice.TcfApi

// Holds the SDK's dependencies; each one is created lazily on first use.
class SdkComponents(@JvmField val options: UsercentricsOptions, context: Context) {
    /**
     * An id obtained through valueOrNull from options.f takes precedence; when that yields null,
     * options.a is used.
     */
    @JvmField val settingsId: String = MessageFormatter.valueOrNull(options.f).let { explicitSettingsId ->
        if (explicitSettingsId == null) {
            options.a
        } else {
            explicitSettingsId
        }
    }
    @JvmField val settingsStore = options.h

    /**
     * Shared Factories objects take no reference to this instance. The other initializers carry
     * this object and a case that selects what to build.
     */
    @JvmField val defaults = lazy(Factories.defaults)
    @JvmField val logger = lazy(ComponentLambda(this, context, 1))

    /**
     * This is case 3 of ComponentInitializer, so the lazy holds the checked timeout as a Long, not
     * a client object.
     */
    @JvmField val httpClient = lazy(ComponentInitializer(this, 3))

    @JvmField val applicationContext = lazy(ContextProvider(context, 2))
    @JvmField val storage = lazy(ComponentFactory(this, 13))
    @JvmField val cache = lazy(ComponentFactory(this, 23))
    @JvmField val timerService = lazy(ComponentFactory(this, 14))
    @JvmField val actionHandler = lazy(ComponentFactory(this, 22))
    @JvmField val network = lazy(ComponentFactory(this, 2))
    @JvmField val jsonParser = lazy(ComponentFactory(this, 17))
    @JvmField val tenant = lazy(ComponentFactory(this, 29))
    @JvmField val winsLoader = lazy(ComponentFactory(this, 7))
    @JvmField val listLoader = lazy(ComponentInitializer(this, 4))

    @JvmField val consent = lazy(ComponentFactory(this, 26))
    @JvmField val dispatcher = lazy(ComponentFactory(this, 6))
    @JvmField val socketManager = lazy(ComponentFactory(this, 15))
    @JvmField val listener = lazy(ComponentInitializer(this, 5))
    @JvmField val scope = lazy(ComponentFactory(this, 18))
    @JvmField val nextAction = lazy(ComponentFactory(this, 4))
    @JvmField val preferences = lazy(ComponentFactory(this, 10))
    @JvmField val tcfCache = lazy(ComponentFactory(this, 8))
    /**
     * Case 0: the first read opens the device storage and runs any pending data migrations, which
     * can throw MigrationException.
     */
    @JvmField val settingsProvider = lazy(ComponentInitializer(this, 0))
    @JvmField val usercentricsEventFactory = lazy(ComponentFactory(this, 3))
    @JvmField val uiLookup = lazy(ComponentFactory(this, 16))
    @JvmField val dataHolder = lazy(ComponentFactory(this, 21))
    @JvmField val propertyWrapper = lazy(ComponentFactory(this, 19))
    @JvmField val finder = lazy(ComponentFactory(this, 20))
    @JvmField val closer = lazy(ComponentFactory(this, 27))
    @JvmField val jsonRegistry = lazy(Factories.json)
    @JvmField val endpointProvider = lazy(ComponentFactory(this, 9))
    @JvmField val keyProvider = lazy(ComponentFactory(this, 5))
    @JvmField val policyOptions = lazy(ComponentInitializer(this, 2))
    @JvmField val reporter = lazy(ComponentInitializer(this, 1))
    @JvmField val optionHolder = lazy(Factories.parserFactory)
    @JvmField val resolverFactory = lazy(Factories.serializer)
    @JvmField val messageParser = lazy(Factories.clockFactory)
    @JvmField val handler = lazy(ComponentFactory(this, 11))
    @JvmField val activityTracker = lazy(ContextProvider(context, 1))
    @JvmField val endpointsMeta = lazy(ComponentFactory(this, 1))
    @JvmField val contextStore = lazy(Factories.eventWeights)
    @JvmField val timerLock = lazy(ComponentFactory(this, 24))
    @JvmField val dataModel = lazy(ComponentFactory(this, 12))
    @JvmField val finderRegistry = lazy(ComponentFactory(this, 28))
    @JvmField val navigation = lazy(ComponentFactory(this, 25))
    @JvmField val preRenderer = lazy(ComponentLambda(this, context, 0))
    @JvmField val permutationGenerator = lazy(ComponentFactory(this, 0))

    /**
     * Each accessor reads its lazy, building it on the first call, then casts the value. A case
     * that yields another type fails here with ClassCastException.
     */
    public fun getDataFacade(): DataFacade = endpointProvider.value as DataFacade

    public fun getSettingsProvider(): TaskDispatcher = handler.value as TaskDispatcher

    public fun getRequestClient(): RequestClient = timerService.value as RequestClient

    public fun getJsonParser(): JsonParser = optionHolder.value as JsonParser

    public fun getLogger(): Logger = actionHandler.value as Logger

    public fun getTimerService(): ServiceData = tenant.value as ServiceData

    /**
     * Reading scope builds the LifecycleTimer even if it was never used. With no timer set, the
     * call only leaves timer null, so calling it twice has no further effect.
     */
    public fun cancelTimer() {
        val value = scope.value as LifecycleTimer
        val timer = value.timer
        if (timer != null) {
            timer.cancel()
        }
        value.timer = null
    }

    // The parts of the SDK, under the names its classes read them by.
    val languageSettings: SdkController
        get() = preRenderer.value as SdkController

    /**
     * Reading settingsLoader builds reporter, which in turn builds policyOptions and the other
     * parts that ComponentInitializer case 1 reads.
     */
    val settingsLoader: ControllerFactory
        get() = reporter.value as ControllerFactory

    internal val consentSession: ConsentFlow
        get() = consent.value as ConsentFlow

    val ccpaDataSource: CcpaDataSource
        get() = keyProvider.value as CcpaDataSource

    val analytics: Analytics
        get() = usercentricsEventFactory.value as Analytics

    val locationService: LocationService
        get() = dataHolder.value as LocationService

    val repository: TcfApi
        get() = nextAction.value as TcfApi

    // The lazily built parts, under the names the consent setup reads them by.
    val initialValuesStrategy: Lazy<Any?>
        get() = jsonParser

    val settingsService: Lazy<Any?>
        get() = tenant

    val additionalConsentModeService: Lazy<Any?>
        get() = permutationGenerator

    /**
     * The cast of the Lazy itself is unchecked at runtime; a wrong element type shows up only when
     * its value is used.
     */
    @Suppress("UNCHECKED_CAST")
    val settingsHolder: Lazy<ServiceHolder>
        get() = storage as Lazy<ServiceHolder>

    /**
     * Exposes the case 0 lazy, so holders can put off opening storage and running its migrations
     * until they need it.
     */
    val deviceStorage: Lazy<Any?>
        get() = settingsProvider

    val tcf: Lazy<Any?>
        get() = nextAction

    @Suppress("UNCHECKED_CAST")
    val ccpa: Lazy<CcpaDataSource>
        get() = keyProvider as Lazy<CcpaDataSource>

    // The mapped settings in use, with the services and their consents.
    fun serviceConsentContext(): ConsentSettings = (storage.value as ServiceHolder).settings

    /**
     * These wrappers delegate to the getters above, so they share the same lazies and casts.
     */
    fun consentManager(): DataFacade = getDataFacade()

    fun taskRunner(): Dispatcher = getSettingsProvider()

    fun logger(): Logger = getLogger()

    /**
     * Builds policyOptions, listLoader and finderRegistry in argument order and passes
     * Dispatchers.IO as the coroutine dispatcher. listLoader comes from case 4, so this also
     * builds cache, dataModel and defaults if they are not built yet.
     */
    internal fun settingsDependencies(): SettingsDependencies = SettingsDependencies(
        policyOptions.value as ServiceBundle,
        listLoader.value as LegalBasisHolder,
        finderRegistry.value as SettingsMapper,
        Dispatchers.IO)
}
