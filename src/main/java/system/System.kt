/*
 * Declares the action handlers a content stack's composite handler can hold, each built from what
 * it acts on. These include the application context, a content stack with its page request
 * tracker, a scope with a lifecycle callback, and a system action handler; LifecycleCallback is
 * built from the activity lifecycle monitor.
 */
package system

import actions.ActionHandler
import android.content.Context
import content.ContentStack
import dependencies.SystemActionHandler
import kotlinx.coroutines.CoroutineScope
import lifecycle.ActivityLifecycleMonitor
import presenters.PageRequestTracker

class ApplicationContextAction(context: Context) : ActionHandler
class ApplicationInfoAction(context: Context) : ActionHandler
class ContentStackAction(stack: ContentStack, tracker: PageRequestTracker) : ActionHandler
class DefaultSystemAction : ActionHandler
class LifecycleAction(scope: CoroutineScope, callback: LifecycleCallback) : ActionHandler
class LifecycleCallback(monitor: ActivityLifecycleMonitor)
class SystemCallbackAction(handler: SystemActionHandler) : ActionHandler
