package links

import bridge.PluginBridge
import network.ConnectivityMonitor
import dependencies.ActivityProvider
import dependencies.ConfigurationFlow
import kgo.KgoUrlCreator
import kotlinx.coroutines.CoroutineScope
import modolabs.kurogo.activity.ModuleActivity
import modolabs.kurogo.application.KurogoApplication
import navigation.UrlRouter
import presenters.PageRenderer

class LinkRouter(
    scope: CoroutineScope, configuration: ConfigurationFlow, connectivity: ConnectivityMonitor,
    activities: ActivityProvider, pluginBridge: PluginBridge, renderer: PageRenderer
) {
    /** Shows [url] in the current module activity, if there is one. */
    fun navigate(url: String) {
        val activity = KurogoApplication.instance.currentActivity as? ModuleActivity ?: return
        activity.runOnUiThread { UrlRouter.open(activity, KgoUrlCreator.create(url)) }
    }
}
