/*
 * Declares the content action handlers and their callbacks. The factory holds what they need:
 * scope, context, URL opener, settings, content state, lifecycle monitor, login presenter, page
 * opener and an optional page request listener. Every action is an ActionHandler, so any set of
 * them can go into a CompositeActionHandler. Callbacks pair with the actions that reach
 * activities, activity results, login or the factory.
 */
package contentactions

import actions.ActionHandler
import android.content.Context
import config.Settings
import dependencies.ConfigurationSource
import dependencies.ContentPageOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import lifecycle.ActivityLifecycleMonitor
import opening.UrlOpener
import presenters.LoginPresenter
import presenters.PageRequestEvent

class ContentHandlerFactory(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val urlOpener: UrlOpener,
    val settings: Settings,
    val contentState: Flow<String>,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    val loginPresenter: LoginPresenter,
    val pageOpenerProvider: ContentPageOpener,
    val pageRequestListener: ((PageRequestEvent) -> Unit)?,
    configurationSource: ConfigurationSource
) {
    /**
     * Exposed as a read-only StateFlow starting at tab 0. Holders can read and collect it but
     * cannot set it.
     */
    val selectedTab: StateFlow<Int> = MutableStateFlow(0)
}

/**
 * Takes the selected tab as a StateFlow, so it always reads the current value.
 */
class ActivityAction(scope: CoroutineScope, callback: ActivityCallback, selectedTab: StateFlow<Int>) : ActionHandler
class ActivityCallback(monitor: ActivityLifecycleMonitor)
class ActivityResultAction(scope: CoroutineScope, callback: ActivityResultCallback) : ActionHandler
class ActivityResultCallback(monitor: ActivityLifecycleMonitor)
class AppInfoAction(context: Context) : ActionHandler
class CallbackAction(callback: FactoryCallback) : ActionHandler
class ContentStateAction(settings: Settings, contentState: Flow<String>, scope: CoroutineScope) : ActionHandler
class ContextAction(context: Context) : ActionHandler
class ExternalLoginCallback(factory: ContentHandlerFactory)
class FactoryCallback(factory: ContentHandlerFactory)
class LoginAction(callback: LoginCallback) : ActionHandler
class LoginCallback(presenter: LoginPresenter)
class PageRequestAction(listener: (PageRequestEvent) -> Unit) : ActionHandler
class SettingsAction(settings: Settings, scope: CoroutineScope) : ActionHandler
