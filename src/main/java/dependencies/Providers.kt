/*
 * Small provider and adapter classes that the entry-point graph hands out. The ActivityProvider
 * subclasses all take the lifecycle monitor and differ only in type. A second group wraps a single
 * presenter, controller, router, query source or flow, and a third takes
 * EntryPointDependenciesImpl whole through the Impl alias. LocationRequestJob is the only one with
 * a body: a suspend function that answers a location request with the provider's last location.
 */
package dependencies

import content.ContentStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import lifecycle.ActivityLifecycleMonitor
import links.LinkRouter
import location.LocationRequest
import modolabs.kurogo.application.KurogoApplication
import plugins.PluginRegistry
import presenters.ExternalLoginPresenter
import presenters.LoginPresenter
import presenters.PageRequestTracker
import presenters.PageStateController
import presenters.SessionController
import search.SearchQueries

/**
 * A private alias: it only shortens the constructor types below and cannot be seen outside.
 */
private typealias Impl = EntryPointDependenciesImpl

/** Common type of the classes that reach activities through the monitor. */
open class ActivityProvider(monitor: ActivityLifecycleMonitor)

/**
 * The subclasses add nothing to ActivityProvider. Their separate types let each consumer be given
 * its own provider.
 */
class LocationActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class PluginActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class ConnectivityActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class LoginActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class ExternalLoginActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class PageStateActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class SearchActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class SecondaryActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class LinkActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
class PreferencesActivityProvider(monitor: ActivityLifecycleMonitor) : ActivityProvider(monitor)
/**
 * A plain class with the monitor, not an ActivityProvider subclass.
 */
class LocationActivityRequester(monitor: ActivityLifecycleMonitor)

class PageStateProvider(activities: PageStateActivityProvider, navigationViewId: Int)
class PluginContextProvider(application: KurogoApplication)
/**
 * An object, so there is one instance and no constructor arguments.
 */
object PluginFactory
class UrlLoader(plugins: PluginRegistry)
/**
 * The three configuration sources below share one ConfigurationFlow rather than each taking the
 * raw flow.
 */
class ConfigurationFlow(configuration: Flow<String>)
class MenuSource(configuration: ConfigurationFlow)
class NavigationItemsSource(configuration: ConfigurationFlow)
class ConfigurationSource(configuration: ConfigurationFlow)
class ExternalLoginStarter(presenter: ExternalLoginPresenter)
class LoginStarter(presenter: LoginPresenter)
class ModulePageRequester(controller: PageStateController)
class PageRequestHandler(controller: PageStateController)
class SearchQueryRunner(queries: SearchQueries)
class SecondaryLinkHandler(router: LinkRouter)
class LinkHandler(router: LinkRouter)
/**
 * The only class here given a MutableStateFlow, which lets it write the login URL and not just
 * read it.
 */
class LoginUrlUpdater(loginUrl: MutableStateFlow<String?>)
class SessionChecker(controller: SessionController)
class DateFormatter
class ContentPageOpener(stack: ContentStack, tracker: PageRequestTracker)

/**
 * From here on, each class takes the whole graph, so a change to the graph's members can affect
 * all of them.
 */
class BridgeInitializer(impl: Impl)
class NativeBridge(impl: Impl)
class NativeProtocolHandler(impl: Impl)
class MenuActionHandler(impl: Impl)
class NavigationActionHandler(impl: Impl)
class PluginPageOpener(impl: Impl)
class PluginLoginHandler(impl: Impl)
class PluginResultHandler(impl: Impl)
class SecondaryPageOpener(impl: Impl)
class SecondaryNavigationJob(impl: Impl)
class ComponentPageOpener(impl: Impl)
class ModuleOpener(impl: Impl)
class CacheSettingsProvider(impl: Impl)
class SearchResultOpener(impl: Impl)
class SearchLinkOpener(impl: Impl)
class BrowserOpenCallback(impl: Impl)
class AppOpenCallback(impl: Impl)
class MainControllerCallbacks(impl: Impl)
class SessionPageOpener(impl: Impl)
class SessionLoginHandler(impl: Impl)
class BridgeCallbackHandler(impl: Impl)
class SystemActionHandler(impl: Impl)

/** Coroutine body that answers [request] with the device's last known location. */
class LocationRequestJob(private val impl: Impl, private val request: LocationRequest) : suspend (CoroutineScope) -> Unit {
    /**
     * Implements suspend (CoroutineScope) -> Unit, so it can be passed as a coroutine body, for
     * example to launch.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // The waiter gets whatever lastLocation returns; nothing here retries or times out.
        request.location.complete(impl.locationProvider.lastLocation())
    }
}
