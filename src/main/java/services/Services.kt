/*
 * Declares the cache manager, a service client made through create, and the service provider,
 * which takes a client-making function instead of a ready client.
 */
package services

import android.content.Context
import android.os.Bundle
import dependencies.CacheSettingsProvider
import site.LocationTracker

class CacheManager(settings: CacheSettingsProvider, metaData: Bundle)

class ServiceClient {
    companion object {
        fun create(context: Context, cacheManager: CacheManager) = ServiceClient()
    }
}

class ServiceProvider(clients: () -> ServiceClient, locationTracker: LocationTracker)
