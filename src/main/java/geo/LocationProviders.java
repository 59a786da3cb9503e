/*
 * Checks whether the device can give a location from GPS or the network.
 */
package geo;

import android.location.LocationManager;

public final class LocationProviders {

    /** @return whether the GPS or the network provider is on */
    public static boolean isEnabled(LocationManager manager) {
        // GPS is asked first; the network provider is only checked when GPS is off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
