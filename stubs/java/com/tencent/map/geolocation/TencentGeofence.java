// Stand-in for the Tencent location SDK: a tagged geofence point.
package com.tencent.map.geolocation;

public interface TencentGeofence {
    String getTag();
    double getLatitude();
    double getLongitude();
}
