/*
 * Declares the API session, which gives other components shared flows: server routes and location
 * requests that are written and read here, and flows for login responses, configuration,
 * navigation items and content state.
 */
package api

import android.content.Context
import config.PluginsLoader
import config.Settings
import network.ConnectivityMonitor
import dependencies.BridgeInitializer
import dependencies.NativeBridge
import dependencies.NativeProtocolHandler
import dependencies.UrlLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import location.LocationProvider
import location.LocationRequest
import pages.ServerRequest
import storage.StorageProvider

class ApiEnvironment

class ApiRequestRunner(loader: PluginsLoader, connectivity: ConnectivityMonitor)

/**
 * With no replay, a value sent to routes or locationRequests while nobody collects is dropped. The
 * 64-slot buffer only lets tryEmit succeed without suspending while slow collectors catch up.
 */
class ApiSession(
    context: Context, scope: CoroutineScope, storage: StorageProvider, runner: ApiRequestRunner,
    locationProvider: LocationProvider, settings: Settings, loginUrl: Flow<String?>,
    logoutRequests: MutableSharedFlow<Unit>, pageStateChanges: MutableSharedFlow<String>,
    bridgeInitializer: BridgeInitializer, connectivity: ConnectivityMonitor, nativeBridge: NativeBridge,
    protocolHandler: NativeProtocolHandler, urlLoader: UrlLoader
) {
    /** Pages the server sends the app to; buffered, so producers may tryEmit. */
    val routes = MutableSharedFlow<ServerRequest>(extraBufferCapacity = 64)

    /** Requests for the device location, each answered through its [LocationRequest.location]. */
    val locationRequests = MutableSharedFlow<LocationRequest>(extraBufferCapacity = 64)

    /**
     * These four are empty flows, so a collector finishes at once and gets no values.
     */
    val loginApiResponse: Flow<String> = emptyFlow()
    val configuration: Flow<String> = emptyFlow()
    val navigationItems: Flow<String> = emptyFlow()
    val contentState: Flow<String> = emptyFlow()
}
