/*
 * Declares the deep link handler and a session store. The store is started with the handler's
 * plugin results.
 */
package deeplinks

import dependencies.SessionChecker
import dependencies.SessionLoginHandler
import dependencies.SessionPageOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import lifecycle.ActivityLifecycleMonitor

class DeepLinkHandler(scope: CoroutineScope) {
    val pluginResults: Flow<String> = emptyFlow()
}

class SessionStore(
    scope: CoroutineScope, monitor: ActivityLifecycleMonitor, checker: SessionChecker,
    opener: SessionPageOpener, login: SessionLoginHandler
) {
    /** Nothing is kept between runs yet, so there is nothing to restore. */
    fun initialize(pluginResults: Flow<String>) {}
}
