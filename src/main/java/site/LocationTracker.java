/*
 * Gets the device location from the framework LocationManager through one process-wide instance.
 * requestLocation asks for a single fix for the caller's listener. startTracking keeps a provider
 * updating so last-known fixes stay recent, and helloParams turns a fix into text parameters. Both
 * requests choose the provider the same way and deliver on the main looper.
 */
package site;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import modolabs.kurogo.application.KurogoApplication;

/**
 * Device location from the framework LocationManager; GPS when on, else the network provider.
 */
public final class LocationTracker {

    /**
     * Created eagerly; the tracking flag lives on this instance, so every caller sees the same
     * flag.
     */
    private static final LocationTracker INSTANCE = new LocationTracker();

    private boolean tracking;

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /** Asks for one fix, delivered to the listener on the main thread. */
    public void requestLocation(Context context, LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Delivering on the main looper means the calling thread needs no looper of its own.
        manager.requestSingleUpdate(provider(manager), listener, Looper.getMainLooper());
    }

    public boolean isTracking() {
        return tracking;
    }

    /** Keeps the provider updating, so its last known location stays fresh. */
    public void startTracking() {
        LocationManager manager =
                (LocationManager) KurogoApplication.instance.getSystemService(Context.LOCATION_SERVICE);
        // Asks for updates at most every 60,000 ms with no minimum distance; the listener ignores
        // each fix, since only the refreshed last-known location is wanted.
        manager.requestLocationUpdates(provider(manager), 60_000L, 0f, location -> { }, Looper.getMainLooper());
        // Set only after the request returns, so a request that throws leaves isTracking false.
        tracking = true;
    }

    /** @return lat and lon for hello, or no parameters for a null location */
    public static Map<String, String> helloParams(Location location) {
        // For latitude 51.5 and longitude -0.1 the map holds lat "51.5" and lon "-0.1"; a null
        // location gives an empty map.
        Map<String, String> params = new HashMap<>();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lon", String.valueOf(location.getLongitude()));
        }
        return params;
    }

    private static String provider(LocationManager manager) {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
