// Stand-in for the Tencent location SDK: a location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    double getLatitude();
    double getLongitude();
    float getAccuracy();
}
