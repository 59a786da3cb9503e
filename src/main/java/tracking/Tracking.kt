/*
 * Holds process-wide tracking settings; each lateinit field throws if it is read before being
 * assigned.
 */
package tracking

import kotlinx.coroutines.CoroutineScope
import startup.WebViewBridge

object Tracking {
    var enabled = false
    lateinit var scope: CoroutineScope
    lateinit var logger: (String) -> Unit
    lateinit var webViewBridgeProvider: () -> WebViewBridge
}
