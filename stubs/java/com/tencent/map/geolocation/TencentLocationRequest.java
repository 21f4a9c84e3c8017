// Stand-in for the Tencent location SDK: update request holding the interval.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000;

    public static TencentLocationRequest create() { return new TencentLocationRequest(); }
    public TencentLocationRequest setInterval(long ms) { interval = ms; return this; }
    public long getInterval() { return interval; }
}
