package location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import dependencies.LocationActivityProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import lifecycle.ActivityLifecycleMonitor
import lifecycle.PageEvent

/** A request for the device location; [location] completes with the answer (null when none is known). */
class LocationRequest {
    val location = CompletableDeferred<Location?>()
}

interface LocationProvider {
    fun lastLocation(): Location?
}

class DeviceLocationProvider(
    private val context: Context, monitor: ActivityLifecycleMonitor, pageEvents: MutableSharedFlow<PageEvent>
) : LocationProvider {
    /** The newest last known fix of the enabled providers; null without one or without permission. */
    override fun lastLocation(): Location? {
        val manager = context.getSystemService(LocationManager::class.java)!!
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }
}

class CompositeLocationProvider(device: DeviceLocationProvider, activities: LocationActivityProvider) :
    LocationProvider by device

/** Hands every request of [requests] to [handle], for as long as the process lives. */
@OptIn(DelicateCoroutinesApi::class)
class LocationRequestHandler(
    requests: Flow<LocationRequest>, activity: suspend () -> Activity, navigate: (String) -> Unit,
    handle: (LocationRequest) -> Unit
) {
    init {
        GlobalScope.launch { requests.collect { handle(it) } }
    }
}
