/*
 * Fetches one location as a suspend function value and reports it to a splash callback. When an
 * enabled provider already has a fix, that fix is used without waiting. Otherwise the task waits
 * for a single fresh fix through LocationTracker. The whole lookup is bounded by timeoutMs, after
 * which the result is null.
 */
package tasks

import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import app.fragment.SplashLocationCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import site.LocationTracker

/**
 * Coroutine body that fetches one location fix within [timeoutMs] and hands it, or null, to [callback].
 * [completion] is the unused slot of the compiled form; callers pass null.
 */
class LocationFetchTask(
    private val callback: SplashLocationCallback,
    private val context: Context,
    private val timeoutMs: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = withTimeoutOrNull(timeoutMs) {
            // GPS is tried before network, and a disabled provider is skipped even if it holds a
            // cached fix.
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .filter(manager::isProviderEnabled)
                .firstNotNullOfOrNull(manager::getLastKnownLocation)
                ?: suspendCancellableCoroutine { continuation ->
                    val listener = LocationListener { continuation.resume(it) }
                    LocationTracker.getInstance().requestLocation(context, listener)
                    // On timeout the coroutine is cancelled, which removes the listener so a late
                    // fix cannot resume a finished continuation.
                    continuation.invokeOnCancellation { manager.removeUpdates(listener) }
                }
        }
        // Reached on both paths, with the fix or with null after a timeout.
        callback.onLocationFetched(location)
    }
}
