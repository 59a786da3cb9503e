/*
 * Declares the plugin bridge, built from a scope and from page, login and result handlers.
 */
package bridge

import dependencies.PluginLoginHandler
import dependencies.PluginPageOpener
import dependencies.PluginResultHandler
import kotlinx.coroutines.CoroutineScope

class PluginBridge(scope: CoroutineScope, opener: PluginPageOpener, login: PluginLoginHandler, results: PluginResultHandler)
