/*
 * Builds and connects the application's object graph once per process. Most collaborators are lazy
 * properties created the first time something reads them. Shared flows such as page events, the
 * login URL, logout requests and bridge page-state URLs are handed to several objects, which then
 * communicate through them. Two init blocks run during construction: the first starts
 * location-request handling, and the second installs global service hooks, opens each route the
 * session emits, and initializes the session store. Properties initialize in declaration order, so
 * a non-lazy field is unset until its declaration runs, and any lazy that reads one must not be
 * forced before then.
 */
package dependencies

import actions.ActionHandler
import actions.CompositeActionHandler
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import api.ApiEnvironment
import api.ApiRequestRunner
import api.ApiSession
import bridge.PluginBridge
import config.LocationTrackerFactory
import config.PageOptions
import config.PluginsLoader
import config.Services
import config.Settings
import content.ContentStack
import contentactions.ActivityAction
import contentactions.ActivityCallback
import contentactions.ActivityResultAction
import contentactions.ActivityResultCallback
import contentactions.AppInfoAction
import contentactions.CallbackAction
import contentactions.ContentHandlerFactory
import contentactions.ContentStateAction
import contentactions.ContextAction
import contentactions.ExternalLoginCallback
import contentactions.FactoryCallback
import contentactions.LoginAction
import contentactions.LoginCallback
import contentactions.PageRequestAction
import contentactions.SettingsAction
import deeplinks.DeepLinkHandler
import deeplinks.SessionStore
import externallogin.ExternalLoginAction
import externallogin.ExternalLoginContentPresenter
import fragments.FragmentCallbackRunnable
import fragments.FragmentCallbacks
import kgobridge.KgoBridgeCallbackAction
import kgobridge.KgoBridgeDefaultAction
import kgobridge.KgoBridgeInitAction
import kgobridge.KgoBridgeLocationAction
import kgobridge.KgoBridgePageStateAction
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import lifecycle.ActivityLifecycleMonitor
import lifecycle.PageEvent
import links.LinkRouter
import location.CompositeLocationProvider
import location.DeviceLocationProvider
import location.LocationProvider
import location.LocationRequestHandler
import logging.Logger
import login.LoginNavigation
import menus.MenuPresenter
import menus.MenuRepository
import modolabs.kurogo.activity.ModuleActivity
import modolabs.kurogo.application.KurogoApplication
import nativebridge.LoginResponseBridgeFlow
import nativebridge.LoginUrlBridgeFlow
import nativebridge.PermissionRequester
import nativebridge.PreferencesStore
import navigation.BottomNavigation
import navigation.NavigationBarPresenter
import navigation.NavigationState
import navigation.SecondaryNavigation
import network.ConnectivityMonitor
import network.observeNetworkStatus
import opening.AppUrlOpener
import opening.BrowserUrlOpener
import opening.CompositeUrlOpener
import opening.FallbackUrlOpener
import opening.InternalUrlOpener
import opening.UrlOpener
import pages.ServerRequest
import plugins.PluginRegistry
import preferences.Preferences
import preferences.ServerUrls
import presenters.Component
import presenters.ComponentList
import presenters.ContentHandlers
import presenters.ExternalLoginPresenter
import presenters.LoginPresenter
import presenters.MainController
import presenters.MainPresenter
import presenters.ModuleRouter
import presenters.PageComponents
import presenters.PageRenderer
import presenters.PageRequestEvent
import presenters.PageRequestTracker
import presenters.PageStateController
import presenters.SessionController
import search.SearchController
import search.SearchQueries
import services.CacheManager
import services.ServiceClient
import services.ServiceProvider
import startup.BridgeStartup
import startup.SessionStartup
import startup.WebViewBridge
import storage.StorageProvider
import system.ApplicationContextAction
import system.ApplicationInfoAction
import system.ContentStackAction
import system.DefaultSystemAction
import system.LifecycleAction
import system.LifecycleCallback
import system.SystemCallbackAction
import tracking.Tracking
import za.ac.up.m.R

/**
 * Opts into DelicateCoroutinesApi because every coroutine here is launched in GlobalScope. Those
 * jobs are tied to no activity or lifecycle, so they run for as long as the process does.
 */
@OptIn(DelicateCoroutinesApi::class)
class EntryPointDependenciesImpl(application: KurogoApplication) :
    EntryPointDependencies {

    /**
     * The application context rather than an activity context, so it can be held by long-lived
     * objects such as storage, preferences and the package manager queries without keeping an
     * activity alive.
     */
    private val context: Context = application.applicationContext

    /**
     * Most of the activity providers below wrap this monitor, and coroutines call its
     * awaitActivity to get the current activity.
     */
    val activityLifecycleMonitor: ActivityLifecycleMonitor by lazy { ActivityLifecycleMonitor() }

    private val coroutineScope = GlobalScope

    private val storageProvider by lazy { StorageProvider(context) }

    private val sessionController by lazy { SessionController(apiSession) }

    /**
     * There is no replay and the buffer is effectively unbounded, so emitting never waits on slow
     * subscribers. Events emitted while nobody is subscribed are dropped, as with any
     * MutableSharedFlow.
     */
    private val pageEvents = MutableSharedFlow<PageEvent>(extraBufferCapacity = Int.MAX_VALUE)

    private val navigationEvents = MutableSharedFlow<Unit>()

    /**
     * Combines a device-backed provider, which also observes page events, with one that works
     * through the current activity. The bridge location action in createContentHandlers uses this
     * same instance.
     */
    val locationProvider: LocationProvider by lazy {
        CompositeLocationProvider(
            DeviceLocationProvider(context, activityLifecycleMonitor, pageEvents),
            LocationActivityProvider(activityLifecycleMonitor)
        )
    }

    /**
     * Combines the manifest meta-data with a private SharedPreferences file.
     */
    private val settings by lazy {
        Settings(
            applicationMetaData(),
            context.getSharedPreferences(null as String?, Context.MODE_PRIVATE)
        )
    }

    private val plugins by lazy {
        PluginRegistry(
            PluginContextProvider(application),
            PluginActivityProvider(activityLifecycleMonitor),
            PluginFactory
        )
    }

    /**
     * Holds the latest login URL and starts at null. The native bridge flow filters out nulls, so
     * it emits nothing until a URL is set. ApiSession and LoginUrlUpdater receive this same state
     * flow.
     */
    private val loginUrl = MutableStateFlow<String?>(null)

    /**
     * Has no buffer, so an emit suspends until every current subscriber has taken the value.
     */
    private val logoutRequests = MutableSharedFlow<Unit>()

    /**
     * Written by the KgoBridgePageStateAction built in createContentHandlers and read by
     * apiSession, which lets page-state URLs reported by bridged content reach the session.
     */
    private val pageStateChangeKgoBridgeKgoUrl = MutableSharedFlow<String>()

    val connectivityMonitor by lazy {
        ConnectivityMonitor(
            storageProvider,
            ConnectivityActivityProvider(activityLifecycleMonitor)
        )
    }

    /**
     * The central session that many lazies below read flows from: routes, navigation items,
     * configuration, login responses, content state and location requests. The first init block
     * forces it, so it is built during construction. Several of its helpers receive this instance
     * while it is still only partly constructed, and any non-lazy field declared after that init
     * block, such as locationTracker, is still unset at that point.
     */
    private val apiSession by lazy {
        ApiSession(
            context,
            coroutineScope,
            storageProvider,
            apiRequestRunner,
            locationProvider,
            settings,
            loginUrl,
            logoutRequests,
            pageStateChangeKgoBridgeKgoUrl,
            BridgeInitializer(this),
            connectivityMonitor,
            NativeBridge(this),
            NativeProtocolHandler(this),
            UrlLoader(plugins)
        )
    }

    /**
     * Merges the login-URL and login-response bridge flows into one stream for mainController.
     */
    private val nativeBridgeInitializers by lazy {
        merge(
            LoginUrlBridgeFlow(loginUrl.filterNotNull()),
            LoginResponseBridgeFlow(apiSession.loginApiResponse)
        )
    }

    private val apiEnvironment by lazy { ApiEnvironment() }

    /**
     * One configuration stream shared by menus, the navigation bar, navigation state, secondary
     * navigation, both link routers and every ContentHandlerFactory.
     */
    private val configurationUpdates by lazy { ConfigurationFlow(apiSession.configuration) }

    private val menuRepository by lazy { MenuRepository(MenuSource(configurationUpdates)) }

    private val menuPresenter by lazy { MenuPresenter(menuRepository, MenuActionHandler(this)) }

    private val navigationBarPresenter by lazy {
        NavigationBarPresenter(
            apiSession.navigationItems,
            NavigationItemsSource(configurationUpdates),
            NavigationActionHandler(this)
        )
    }

    private val navigationState by lazy { NavigationState(configurationUpdates) }

    private val bottomNavigation by lazy { BottomNavigation() }

    private val pluginsLoader by lazy { PluginsLoader() }

    /**
     * Also created as a side effect of building apiSession, because it is one of apiSession's
     * constructor arguments.
     */
    private val apiRequestRunner by lazy { ApiRequestRunner(pluginsLoader, connectivityMonitor) }

    private val loginPresenter by lazy {
        LoginPresenter(
            context,
            coroutineScope,
            pageStateProvider,
            LoginActivityProvider(activityLifecycleMonitor)
        )
    }

    private val externalLoginPresenter by lazy {
        ExternalLoginPresenter(
            coroutineScope,
            ExternalLoginActivityProvider(activityLifecycleMonitor)
        )
    }

    // Emits the device's network status once an activity is available.
    private val networkStatus = channelFlow {
        val activityContext: Context = activityLifecycleMonitor.awaitActivity()
        // With collectLatest, a new status cancels a send that is still waiting, so collectors
        // receive the newest value.
        activityContext.observeNetworkStatus().collectLatest { send(it) }
    }

    /**
     * Adding Dispatchers.Main to GlobalScope gives the presenter a scope whose coroutines run on
     * the main thread by default.
     */
    private val mainPresenter by lazy {
        MainPresenter(
            networkStatus,
            storageProvider,
            coroutineScope + Dispatchers.Main
        )
    }

    private val primaryNavigationEvents = MutableSharedFlow<Unit>()

    private val secondaryNavigationEvents = MutableSharedFlow<Unit>()

    /**
     * One bridge shared by pageStateController and both LinkRouter instances. Its page opener,
     * login handler and result handler all call back into this instance.
     */
    private val pluginBridge by lazy {
        PluginBridge(
            coroutineScope,
            PluginPageOpener(this),
            PluginLoginHandler(this),
            PluginResultHandler(this)
        )
    }

    /**
     * Receives page requests from openPage, ModulePageRequester and PageRequestHandler, and its
     * page states feed pageComponents.
     */
    val pageStateController: PageStateController by lazy {
        PageStateController(coroutineScope, pluginBridge)
    }

    /**
     * Resolves page state through the current activity, using the bottom navigation view id as its
     * reference point.
     */
    private val pageStateProvider by lazy {
        PageStateProvider(
            PageStateActivityProvider(activityLifecycleMonitor),
            R.id.bottom_navigation
        )
    }

    /**
     * Listens to page events and to both primary and secondary navigation event flows. It starts
     * external logins through externalLoginPresenter and opens pages through this instance.
     */
    private val secondaryNavigation by lazy {
        SecondaryNavigation(
            coroutineScope,
            storageProvider,
            activityLifecycleMonitor,
            pageEvents,
            pageStateProvider,
            configurationUpdates,
            primaryNavigationEvents,
            secondaryNavigationEvents,
            ExternalLoginStarter(externalLoginPresenter),
            SecondaryPageOpener(this),
            SecondaryNavigationJob(this)
        )
    }

    /**
     * One renderer shared by pageComponents and both LinkRouter instances, so all of them render
     * through the same page state provider and secondary navigation.
     */
    private val pageRenderer by lazy {
        PageRenderer(
            coroutineScope,
            storageProvider,
            pluginsLoader,
            pageStateProvider,
            secondaryNavigation,
            connectivityMonitor,
            LoginStarter(loginPresenter)
        )
    }

    private val pageComponents by lazy {
        PageComponents(
            coroutineScope,
            pageStateController.pageStates,
            navigationState,
            ComponentPageOpener(this),
            mainPresenter.state,
            activityLifecycleMonitor,
            pageRenderer,
            connectivityMonitor
        )
    }

    /**
     * Puts pageComponents before pageStateController in the composite that provideComponent
     * returns.
     */
    private val componentList by lazy {
        ComponentList(arrayOf<Component>(pageComponents, pageStateController))
    }

    private val deepLinkHandler by lazy { DeepLinkHandler(coroutineScope) }

    private val moduleRouter by lazy {
        ModuleRouter(
            coroutineScope,
            apiSession.routes,
            ModuleOpener(this),
            ModulePageRequester(pageStateController)
        )
    }

    private val cacheManager by lazy {
        CacheManager(CacheSettingsProvider(this), applicationMetaData())
    }

    /**
     * Reads searchQueries, which is declared further down. This is safe only because both are lazy
     * and searchQueries is created when this block first runs.
     */
    private val searchController by lazy {
        val queryRunner = SearchQueryRunner(searchQueries)
        SearchController(
            coroutineScope,
            storageProvider,
            SearchActivityProvider(activityLifecycleMonitor),
            queryRunner,
            SearchResultOpener(this),
            SearchLinkOpener(this)
        )
    }

    /**
     * Forces both LinkRouter instances, so creating the search controller also builds
     * secondaryNavigationController and linkHandlers.
     */
    private val searchQueries by lazy {
        SearchQueries(
            SecondaryLinkHandler(secondaryNavigationController),
            LinkHandler(linkHandlers),
            PageRequestHandler(pageStateController)
        )
    }

    /**
     * The openers are supplied in this order: internal first, then browser, then external app,
     * with the fallback last. Both callbacks refer back to this instance.
     */
    val primaryNavigation: UrlOpener by lazy {
        CompositeUrlOpener(
            listOf(
                InternalUrlOpener(),
                BrowserUrlOpener(context, BrowserOpenCallback(this)),
                AppUrlOpener(context, AppOpenCallback(this)),
                FallbackUrlOpener()
            )
        )
    }

    /**
     * Built with the same arguments as linkHandlers except for its activity provider, yet it is a
     * separate router instance. Secondary links and location navigation go here.
     */
    val secondaryNavigationController: LinkRouter by lazy {
        LinkRouter(
            coroutineScope,
            configurationUpdates,
            connectivityMonitor,
            SecondaryActivityProvider(activityLifecycleMonitor),
            pluginBridge,
            pageRenderer
        )
    }

    /**
     * The second router, used for general links by search and mainController.
     */
    val linkHandlers: LinkRouter by lazy {
        LinkRouter(
            coroutineScope,
            configurationUpdates,
            connectivityMonitor,
            LinkActivityProvider(activityLifecycleMonitor),
            pluginBridge,
            pageRenderer
        )
    }

    /**
     * Runs during construction and forces apiSession and secondaryNavigationController, along with
     * everything they depend on.
     */
    init {
        // Handles location requests coming from the API session.
        LocationRequestHandler(
            apiSession.locationRequests,
            activityLifecycleMonitor::awaitActivity,
            secondaryNavigationController::navigate
        ) {
            // Each location request gets its own GlobalScope coroutine running a
            // LocationRequestJob that holds a reference to this instance.
            coroutineScope.launch(block = LocationRequestJob(this@EntryPointDependenciesImpl, it))
        }
    }

    /**
     * A single instance shared by the ExternalLoginAction of every content-handler chain that
     * createContentHandlers builds.
     */
    private val externalLoginContentPresenter by lazy {
        ExternalLoginContentPresenter(
            coroutineScope,
            activityLifecycleMonitor,
            apiSession.loginApiResponse,
            pageEvents
        )
    }

    private val preferencesStore by lazy {
        PreferencesStore(
            context,
            coroutineScope,
            Preferences.getGlobalPreferences(),
            PreferencesActivityProvider(activityLifecycleMonitor)
        )
    }

    /**
     * Reads locationTracker, so it must first be forced only after construction has finished, for
     * example through provideMainController.
     */
    private val mainController by lazy {
        MainController(
            coroutineScope,
            apiSession,
            pageStateController,
            pageComponents,
            pageEvents,
            secondaryNavigationController,
            linkHandlers,
            nativeBridgeInitializers,
            LoginUrlUpdater(loginUrl),
            preferencesStore,
            settings,
            configurationUpdates,
            searchController,
            bottomNavigation,
            navigationState,
            menuRepository,
            menuPresenter,
            navigationBarPresenter,
            locationTracker,
            MainControllerCallbacks(this)
        )
    }

    /**
     * Shared by start() and by the provider lambda that setUpTracking installs.
     */
    val webViewBridge: WebViewBridge by lazy { WebViewBridge() }

    private val sessionStore by lazy {
        SessionStore(
            coroutineScope,
            activityLifecycleMonitor,
            SessionChecker(sessionController),
            SessionPageOpener(this),
            SessionLoginHandler(this)
        )
    }

    private val dateFormatter by lazy { DateFormatter() }

    /**
     * This is not lazy and is assigned only here, after the first init block. A lazy that reads
     * it, such as mainController, must not be forced before this line.
     */
    val locationTracker = LocationTrackerFactory.create()

    /**
     * Installs process-wide hooks. The ServiceClient is built inside a lambda, so cacheManager and
     * its meta-data lookup are deferred until the provider actually calls that lambda.
     */
    init {
        Services.provider = ServiceProvider({ ServiceClient.create(context, cacheManager) }, locationTracker)
        val callbacks = Services.callbacks
        callbacks.onServerCallback = ::handleServerCallback
        callbacks.logger = Logger::log

        // Collects routes for the life of the process. Because openPage does not suspend,
        // collectLatest never cancels it partway through, and each route is requested in turn.
        coroutineScope.launch {
            apiSession.routes.collectLatest { openPage(it) }
        }
        // Must run after sessionStore's dependencies exist. It also forces deepLinkHandler so that
        // sessionStore receives its plugin results.
        sessionStore.initialize(deepLinkHandler.pluginResults)
        // Creates the request runner eagerly.
        apiRequestRunner
    }

    /**
     * Builds a new handler chain for each content stack. The PageRequestTracker is shared by the
     * content page opener, ContentStackAction and the returned ContentHandlers. When
     * pageRequestListener is null, no PageRequestAction is added.
     */
    fun createContentHandlers(
        contentStack: ContentStack,
        pageRequestListener: ((PageRequestEvent) -> Unit)?
    ): ContentHandlers {
        val pageRequestTracker = PageRequestTracker()
        val handlerFactory = ContentHandlerFactory(
            coroutineScope,
            context,
            primaryNavigation,
            settings,
            apiSession.contentState,
            activityLifecycleMonitor,
            loginPresenter,
            ContentPageOpener(contentStack, pageRequestTracker),
            pageRequestListener,
            ConfigurationSource(configurationUpdates)
        )
        // The actions read their dependencies back from handlerFactory rather than from this
        // instance's fields. listOfNotNull drops the PageRequestAction when there is no listener.
        // For example, passing null gives nine content actions instead of ten.
        val contentActions = CompositeActionHandler(
            listOfNotNull<ActionHandler>(
                SettingsAction(handlerFactory.settings, handlerFactory.coroutineScope),
                ContentStateAction(
                    handlerFactory.settings,
                    handlerFactory.contentState,
                    handlerFactory.coroutineScope
                ),
                ContextAction(handlerFactory.context),
                CallbackAction(FactoryCallback(handlerFactory)),
                ExternalLoginAction(
                    handlerFactory.context,
                    handlerFactory.coroutineScope,
                    handlerFactory.pageOpenerProvider,
                    handlerFactory.urlOpener,
                    externalLoginContentPresenter,
                    ExternalLoginCallback(handlerFactory),
                    handlerFactory.selectedTab
                ),
                AppInfoAction(handlerFactory.context),
                LoginAction(LoginCallback(handlerFactory.loginPresenter)),
                ActivityAction(
                    handlerFactory.coroutineScope,
                    ActivityCallback(handlerFactory.activityLifecycleMonitor),
                    handlerFactory.selectedTab
                ),
                handlerFactory.pageRequestListener?.let { PageRequestAction(it) },
                ActivityResultAction(
                    handlerFactory.coroutineScope,
                    ActivityResultCallback(handlerFactory.activityLifecycleMonitor)
                )
            )
        )

        // Groups the five bridge actions into one nested composite. KgoBridgePageStateAction
        // writes to the same flow that apiSession reads.
        val systemActions = CompositeActionHandler(
            listOf<ActionHandler>(
                ApplicationContextAction(context.applicationContext),
                LifecycleAction(coroutineScope, LifecycleCallback(activityLifecycleMonitor)),
                ContentStackAction(contentStack, pageRequestTracker),
                CompositeActionHandler(
                    listOf<ActionHandler>(
                        KgoBridgeInitAction(),
                        KgoBridgeCallbackAction(BridgeCallbackHandler(this)),
                        KgoBridgeDefaultAction(),
                        KgoBridgePageStateAction(coroutineScope, pageStateChangeKgoBridgeKgoUrl),
                        KgoBridgeLocationAction(
                            coroutineScope,
                            locationProvider,
                            LocationActivityRequester(activityLifecycleMonitor)
                        )
                    )
                ),
                SystemCallbackAction(SystemActionHandler(this)),
                DefaultSystemAction(),
                ApplicationInfoAction(context.applicationContext)
            )
        )

        // The root handler places the content actions ahead of the system actions.
        return ContentHandlers(
            CompositeActionHandler(listOf<ActionHandler>(contentActions, systemActions)),
            pageRequestTracker
        )
    }

    /**
     * Queries the package manager on every call. It is called once by settings and once by
     * cacheManager.
     */
    private fun applicationMetaData(): Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /**
     * Sets the pending flag before branching. A URL with the login prefix is redirected to login,
     * and the flag is cleared, only when the current activity is a ModuleActivity. Otherwise the
     * request goes to the fragment path, for example a login URL while some other activity is
     * current. In that path the flag stays set when this method returns, and the runnable is
     * posted to the UI thread.
     */
    private fun handleServerCallback(request: ServerRequest) {
        FragmentCallbacks.isPending = true
        val currentActivity = KurogoApplication.activityTracker.currentActivity
        if (request.url.startsWith(ServerUrls.LOGIN_URL_PREFIX) && currentActivity is ModuleActivity) {
            LoginNavigation.redirectToLogin(currentActivity, request.redirectTarget)
            Logger.log("redirectToLogin from Interceptor")
            FragmentCallbacks.isPending = false
        } else {
            Logger.log("server callback to fragment")
            currentActivity.runOnUiThread(FragmentCallbackRunnable(currentActivity, request))
        }
    }

    /**
     * A null title becomes an empty string in PageOptions. Used both for session routes and by
     * SessionStartup.
     */
    private fun openPage(request: ServerRequest) {
        val title = request.title ?: ""
        pageStateController.requestPage(PageRequestEvent(request, PageOptions(title)))
    }

    // Without a valid session the request needs the current activity.
    private suspend fun requestPermissions(permissions: List<String>) {
        val permissionRequester = PermissionRequester()
        // If checkSession returns true, the requester is called without an activity and the method
        // returns straight away.
        if (sessionController.checkSession(null)) {
            permissionRequester.handle(permissions)
            return
        }
        // Otherwise this suspends until the lifecycle monitor provides an activity.
        val activity: Activity = activityLifecycleMonitor.awaitActivity()
        permissionRequester.handle(activity, permissions)
    }

    /**
     * The SessionStartup and BridgeStartup objects are created here and not kept afterward. Both
     * share this instance's webViewBridge and activity lifecycle monitor.
     */
    override fun start() {
        SessionStartup(
            context,
            coroutineScope,
            webViewBridge,
            activityLifecycleMonitor,
            sessionController,
            ::openPage,
            ::requestPermissions
        )
        BridgeStartup(activityLifecycleMonitor, webViewBridge)
    }

    /**
     * Configures the global Tracking object. The provider lambda reads webViewBridge each time it
     * is called, so the bridge is not created until tracking asks for it.
     */
    override fun setUpTracking() {
        Tracking.enabled = true
        Tracking.scope = coroutineScope
        Tracking.logger = Logger::log
        Tracking.webViewBridgeProvider = { webViewBridge }
    }

    override fun provideBottomNavigation(): BottomNavigation = bottomNavigation

    override fun provideApiSession(): ApiSession = apiSession

    override fun provideModuleRouter(): ModuleRouter = moduleRouter

    /**
     * Returns the composite of pageComponents and pageStateController, not either component alone.
     */
    override fun provideComponent(): Component = componentList

    override fun provideMainController(): MainController = mainController

    override fun provideMainPresenter(): MainPresenter = mainPresenter

    override fun provideSettings(): Settings = settings

    override fun provideCacheManager(): CacheManager = cacheManager

    override fun provideSessionController(): SessionController = sessionController

    /**
     * Exposes the same flow that is passed internally, typed as a read-only SharedFlow so callers
     * can only subscribe to it.
     */
    override fun providePageEvents(): SharedFlow<PageEvent> = pageEvents
}
