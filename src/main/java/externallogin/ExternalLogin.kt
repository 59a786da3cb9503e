/*
 * Declares the external login action, an ActionHandler wired to page and URL openers, its
 * presenter, its callback and the selected tab. It also declares the presenter that takes server
 * responses and page events.
 */
package externallogin

import actions.ActionHandler
import android.content.Context
import contentactions.ExternalLoginCallback
import dependencies.ContentPageOpener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import lifecycle.ActivityLifecycleMonitor
import lifecycle.PageEvent
import opening.UrlOpener

class ExternalLoginAction(
    context: Context, scope: CoroutineScope, pageOpener: ContentPageOpener, urlOpener: UrlOpener,
    presenter: ExternalLoginContentPresenter, callback: ExternalLoginCallback, selectedTab: StateFlow<Int>
) : ActionHandler

/**
 * pageEvents is a MutableSharedFlow, so the presenter can emit page events as well as collect
 * them.
 */
class ExternalLoginContentPresenter(
    scope: CoroutineScope, monitor: ActivityLifecycleMonitor, responses: Flow<String>, pageEvents: MutableSharedFlow<PageEvent>
)
