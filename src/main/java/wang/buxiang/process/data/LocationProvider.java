/*
 * Returns the cached position without asking for a new fix, so the result can be old; having no
 * fix from either provider also gives null.
 */
package wang.buxiang.process.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import wang.buxiang.process.data.model.MyLocation;

/**
 * The device's last known location (GPS first, then network), or null when there is none.
 */
public class LocationProvider {

    public static MyLocation getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location == null ? null : new MyLocation(location.getLatitude(), location.getLongitude());
        } catch (SecurityException e) {
            return null;
        }
    }
}
