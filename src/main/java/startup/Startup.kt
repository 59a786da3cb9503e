/*
 * Links web pages to the app through a JavaScript object. WebViewBridge turns calls from page
 * script into page and permission requests on shared flows. BridgeStartup attaches the bridge to
 * each web view as fragment views are created, and SessionStartup collects both flows and hands
 * every request to the functions it was given. The flows keep no replay, so requests made before
 * SessionStartup subscribes are dropped.
 */
package startup

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import lifecycle.ActivityLifecycleMonitor
import pages.ServerRequest
import presenters.SessionController

/** What pages ask of the app; pages reach it as the JavaScript object `AppBridge`. */
class WebViewBridge {
    /**
     * extraBufferCapacity lets tryEmit succeed without suspending while up to 64 requests wait for
     * a slow collector; once the buffer is full, tryEmit returns false and that request is
     * dropped.
     */
    val pageRequests = MutableSharedFlow<ServerRequest>(extraBufferCapacity = 64)
    val permissionRequests = MutableSharedFlow<List<String>>(extraBufferCapacity = 64)

    /** Makes the bridge reachable from every web view in [view]. */
    fun join(view: View) {
        // A WebView is itself a ViewGroup, so it is checked first and its children are not
        // searched; other view groups are walked depth first.
        if (view is WebView) view.addJavascriptInterface(this, "AppBridge")
        else if (view is ViewGroup) for (i in 0 until view.childCount) join(view.getChildAt(i))
    }

    /**
     * Called on a WebView background thread rather than in a coroutine, so emission uses tryEmit,
     * which never suspends.
     */
    @JavascriptInterface
    fun openPage(url: String, title: String?) {
        // The URL fills both of the request's first two arguments.
        pageRequests.tryEmit(ServerRequest(url, url, title))
    }

    /** [permissions]: comma-separated permission names. */
    @JavascriptInterface
    fun requestPermissions(permissions: String) {
        // Names are not trimmed: "a, b" gives "a" and " b".
        permissionRequests.tryEmit(permissions.split(','))
    }
}

/** Hands the bridge's page and permission requests to the app. */
class SessionStartup(
    context: Context, scope: CoroutineScope, bridge: WebViewBridge, monitor: ActivityLifecycleMonitor,
    sessionController: SessionController, openPage: (ServerRequest) -> Unit,
    requestPermissions: suspend (List<String>) -> Unit
) {
    /**
     * One coroutine per flow, so a suspended permission request does not hold up page requests;
     * within each flow, requests are still handled one at a time.
     */
    init {
        scope.launch { bridge.pageRequests.collect { openPage(it) } }
        scope.launch { bridge.permissionRequests.collect { requestPermissions(it) } }
    }
}

/** Joins the bridge to the view of every fragment of the activities created from now on. */
class BridgeStartup(monitor: ActivityLifecycleMonitor, bridge: WebViewBridge) {
    init {
        val joiner = object : FragmentManager.FragmentLifecycleCallbacks() {
            // Registered with recursive set to true below, so the views of child fragments are
            // joined as well.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) = bridge.join(v)
        }
        // Activities that are not a FragmentActivity fail the safe cast and are skipped.
        monitor.createdListeners += {
            (it as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(joiner, true)
        }
    }
}
