package com.melrara.acceleration.meter.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Hands GPS fixes to the speed screens.
 */
public class LocationService {

    public static LocationService instance = new LocationService();

    private LocationListener listening;

    /** Fixes go to the screen that asked last; the listener before it is removed. */
    public void startListening(Activity activity, LocationListener listener) {
        if (listening != null) {
            getLocationManager(activity).removeUpdates(listening);
        }
        listening = listener;
        getLocationManager(activity).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
    }

    /** Removes a screen's listener when the screen is destroyed. */
    public void stopListening(Activity activity, LocationListener listener) {
        getLocationManager(activity).removeUpdates(listener);
        if (listening == listener) {
            listening = null;
        }
    }

    public boolean isGPSON(Activity activity) {
        return getLocationManager(activity).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private LocationManager getLocationManager(Activity activity) {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }
}
