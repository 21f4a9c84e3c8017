// Stand-in for the Tencent location SDK: a working replacement on android.location.LocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.*;
import android.os.Bundle;
import android.os.Looper;
import java.util.*;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<TencentLocationListener, LocationListener>();
    private int coordinateType;

    private TencentLocationManager(Context context) { this.context = context; }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new TencentLocationManager(app != null ? app : context);
        }
        return instance;
    }

    /**
     * The type is stored but never read, so fixes keep the platform's own coordinates; the Tencent
     * SDK converts fixes to the type set.
     */
    public void setCoordinateType(int type) { coordinateType = type; }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener al = new LocationListener() {
            @Override public void onLocationChanged(final Location l) {
                listener.onLocationChanged(new TencentLocation() {
                    public double getLatitude() { return l.getLatitude(); }
                    public double getLongitude() { return l.getLongitude(); }
                    public float getAccuracy() { return l.getAccuracy(); }
                }, TencentLocation.ERROR_OK, "OK");
            }
            @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override public void onProviderEnabled(String provider) {}
            @Override public void onProviderDisabled(String provider) {}
        };
        listeners.put(listener, al);
        if (lm == null) return 0;
        List<String> all = lm.getAllProviders();
        for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (all == null || !all.contains(p)) continue;
            try {
                lm.requestLocationUpdates(p, request.getInterval(), 0, al, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or provider unavailable: skip it
            }
        }
        // Always 0, even if no provider was registered; the Tencent SDK returns a nonzero code
        // when registration fails.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener al = listeners.remove(listener);
        if (al == null) return;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(al);
    }
}
