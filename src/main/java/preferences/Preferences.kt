/*
 * Exposes the global shared preferences and the login URL prefix; the prefix reads
 * ServerConfig.baseUrl once, on first use of ServerUrls, so the base URL must be set by then.
 */
package preferences

import android.content.SharedPreferences
import config.AppConfig
import server.ServerConfig

object Preferences {
    fun getGlobalPreferences(): SharedPreferences = AppConfig.getPreferences()
}

object ServerUrls {
    @JvmField
    val LOGIN_URL_PREFIX = ServerConfig.baseUrl + "/login"
}
