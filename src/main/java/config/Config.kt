/*
 * Process-wide settings objects: a factory that returns LocationTracker's singleton, and a holder
 * for the service provider and its callbacks.
 */
package config

import android.content.SharedPreferences
import android.os.Bundle
import pages.ServerRequest
import site.LocationTracker
import services.ServiceProvider

object LocationTrackerFactory {
    fun create(): LocationTracker = LocationTracker.getInstance()
}

class PageOptions(val title: String)

class PluginsLoader

class Settings(metaData: Bundle, preferences: SharedPreferences)

object Services {
    var provider: ServiceProvider? = null
    val callbacks = ServiceCallbacks()
}

class ServiceCallbacks {
    /**
     * The defaults do nothing, so callers can invoke both callbacks before anything is assigned.
     */
    var onServerCallback: (ServerRequest) -> Unit = {}
    var logger: (String) -> Unit = {}
}
