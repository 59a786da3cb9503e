/*
 * Declares the presenter and controller types the main screen is assembled from, most of which
 * only fix the collaborators each is built with. PageStateController keeps the latest page request
 * in a state flow. SessionController decides whether a session exists from the WebView cookie
 * store. MainPresenter exposes the network status flow as its state, and ContentHandlers pairs a
 * content stack's composite action handler with that stack's own page request tracker.
 */
package presenters

import actions.CompositeActionHandler
import android.content.Context
import android.webkit.CookieManager
import api.ApiSession
import bridge.PluginBridge
import config.PageOptions
import config.PluginsLoader
import config.Settings
import network.ConnectivityMonitor
import dependencies.ComponentPageOpener
import dependencies.ConfigurationFlow
import dependencies.ExternalLoginActivityProvider
import dependencies.LoginActivityProvider
import dependencies.LoginStarter
import dependencies.LoginUrlUpdater
import dependencies.MainControllerCallbacks
import dependencies.ModuleOpener
import dependencies.ModulePageRequester
import dependencies.PageStateProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import lifecycle.ActivityLifecycleMonitor
import lifecycle.PageEvent
import links.LinkRouter
import menus.MenuPresenter
import menus.MenuRepository
import nativebridge.PreferencesStore
import navigation.BottomNavigation
import navigation.NavigationBarPresenter
import navigation.NavigationState
import navigation.SecondaryNavigation
import pages.ServerRequest
import search.SearchController
import server.ServerConfig
import site.LocationTracker
import storage.StorageProvider

/**
 * Marker interface with no members; ComponentList and the page components share it so they can be
 * grouped.
 */
interface Component

/**
 * Groups several components so they can be passed on as a single Component.
 */
class ComponentList(components: Array<Component>) : Component

/** The handlers of one content stack, content actions first, and the stack's page request tracker. */
class ContentHandlers(val actions: CompositeActionHandler, val pageRequestTracker: PageRequestTracker)

/**
 * Each set of content handlers gets its own tracker; ContainerTest checks that two stacks never
 * share one.
 */
class PageRequestTracker

/**
 * Pairs a server request with the options it is shown with; ContainerTest reads the page title
 * from those options.
 */
class PageRequestEvent(val request: ServerRequest, val options: PageOptions)

class PageStateController(scope: CoroutineScope, pluginBridge: PluginBridge) : Component {
    /** The page last asked for (null before the first). */
    val pageStates = MutableStateFlow<PageRequestEvent?>(null)

    /**
     * A state flow skips a value equal to the one it holds, and this event class keeps identity
     * equality. So the same event object requested twice notifies collectors once, while two
     * separate events for one URL both arrive.
     */
    fun requestPage(event: PageRequestEvent) {
        pageStates.value = event
    }
}

/**
 * checkSession looks up cookies for url, or for ServerConfig.baseUrl when url is null; after
 * setCookie(baseUrl, "s=1"), checkSession(null) is true.
 */
class SessionController(apiSession: ApiSession) {
    /** A session is valid while the server (or [url]) has set a cookie. */
    fun checkSession(url: String?): Boolean = CookieManager.getInstance().getCookie(url ?: ServerConfig.baseUrl) != null
}

class MainPresenter(networkStatus: Flow<Boolean>, storage: StorageProvider, scope: CoroutineScope) {
    /**
     * Passes the given network status flow through unchanged, so its collectors see exactly what
     * that flow emits.
     */
    val state: Flow<Boolean> = networkStatus
}

class ExternalLoginPresenter(scope: CoroutineScope, activities: ExternalLoginActivityProvider)
class LoginPresenter(context: Context, scope: CoroutineScope, pageStates: PageStateProvider, activities: LoginActivityProvider)
class ModuleRouter(scope: CoroutineScope, routes: Flow<ServerRequest>, opener: ModuleOpener, requester: ModulePageRequester)

/**
 * Page states arrive as a nullable flow; null is what PageStateController holds before the first
 * request.
 */
class PageComponents(
    scope: CoroutineScope, pageStates: Flow<PageRequestEvent?>, navigationState: NavigationState,
    opener: ComponentPageOpener, mainState: Flow<Boolean>, monitor: ActivityLifecycleMonitor,
    renderer: PageRenderer, connectivity: ConnectivityMonitor
) : Component

class PageRenderer(
    scope: CoroutineScope, storage: StorageProvider, plugins: PluginsLoader, pageStates: PageStateProvider,
    secondaryNavigation: SecondaryNavigation, connectivity: ConnectivityMonitor, loginStarter: LoginStarter
)

/**
 * pageEvents arrives as a MutableSharedFlow, so the controller can emit page events as well as
 * collect them; it takes two separate LinkRouter instances, one of them for secondary links.
 */
class MainController(
    scope: CoroutineScope, apiSession: ApiSession, pageStateController: PageStateController,
    pageComponents: PageComponents, pageEvents: MutableSharedFlow<PageEvent>, secondaryRouter: LinkRouter,
    linkRouter: LinkRouter, bridgeInitializers: Flow<String>, loginUrlUpdater: LoginUrlUpdater,
    preferences: PreferencesStore, settings: Settings, configuration: ConfigurationFlow,
    search: SearchController, bottomNavigation: BottomNavigation, navigationState: NavigationState,
    menus: MenuRepository, menuPresenter: MenuPresenter, navigationBar: NavigationBarPresenter,
    locationTracker: LocationTracker, callbacks: MainControllerCallbacks
)
