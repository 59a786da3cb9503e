package navigation

import dependencies.ConfigurationFlow
import dependencies.ExternalLoginStarter
import dependencies.NavigationActionHandler
import dependencies.NavigationItemsSource
import dependencies.PageStateProvider
import dependencies.SecondaryNavigationJob
import dependencies.SecondaryPageOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import lifecycle.ActivityLifecycleMonitor
import lifecycle.PageEvent
import storage.StorageProvider

class BottomNavigation
class NavigationBarPresenter(items: Flow<String>, source: NavigationItemsSource, handler: NavigationActionHandler)
class NavigationState(configuration: ConfigurationFlow)

class SecondaryNavigation(
    scope: CoroutineScope, storage: StorageProvider, monitor: ActivityLifecycleMonitor,
    pageEvents: MutableSharedFlow<PageEvent>, pageStates: PageStateProvider, configuration: ConfigurationFlow,
    primaryEvents: MutableSharedFlow<Unit>, secondaryEvents: MutableSharedFlow<Unit>,
    externalLogin: ExternalLoginStarter, opener: SecondaryPageOpener, job: SecondaryNavigationJob
)
