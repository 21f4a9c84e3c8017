/*
 * Wraps the location manager in one shared instance that requests periodic location updates,
 * stores the latest successful fix in fields, and sends the caller's Handler an empty message for
 * each fix. The handler then reads latitude, longitude and accuracy through the getters and calls
 * stopLoc. The manager is assigned only in startLoc, so stopLoc before any startLoc just prints an
 * exception. GeoUtils holds static helpers that scale coordinates to micro-degrees and format
 * positions as text.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.tencent.map.geolocation.TencentGeofence;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.GeoPoint;

public class LocationUtils {

    /**
     * Created eagerly, and the listener writes its fixes into this same instance.
     */
    private static LocationUtils instance = new LocationUtils();
    private TencentLocationManager mLocationManager;
    private MyLocationListener myListener = new MyLocationListener();
    /**
     * Only the handler from the latest startLoc call is notified, because each call replaces the
     * earlier caller's handler.
     */
    private Handler mHandler;
    /** 纬度 */
    private double mLatitude;
    /** 经度 */
    private double mLongitude;
    /** 精度 */
    private float mAccuracy;

    public static LocationUtils getInstance() {

        return LocationUtils.instance;
    }

    public class MyLocationListener implements TencentLocationListener {

        @Override
        public void onLocationChanged(TencentLocation location, int error, String reason) {

            // Failed fixes are dropped silently, leaving the previous coordinates in place and
            // sending no message.
            if (error == TencentLocation.ERROR_OK) {
                instance.mLatitude = location.getLatitude();
                instance.mLongitude = location.getLongitude();
                instance.mAccuracy = location.getAccuracy();

                // The message carries no data, so receivers must read the fields through the
                // getters.
                mHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
        }
    }

    /**
     * 启动定位
     *
     * @param context
     *            Context
     * @param handler
     *            回调描述位置的通知
     * @param type
     *            坐标系类型
     */
    public void startLoc(Context context, Handler handler, int type) {

        this.mHandler = handler;

        mLocationManager = TencentLocationManager.getInstance(context);

        mLocationManager.setCoordinateType(type);

        TencentLocationRequest request = TencentLocationRequest.create();
        // Updates come every 5000 ms until removeUpdates is called.
        request.setInterval(5000);

        mLocationManager.requestLocationUpdates(request, myListener);
    }

    /**
     * 停止定位
     */
    public void stopLoc() {
        try {
            // Any exception, including a null manager before startLoc, is printed and ignored.
            mLocationManager.removeUpdates(myListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * @return 纬度
     */
    public double getLatitude() {

        return mLatitude;
    }

    /**
     *
     * @return 经度
     */
    public double getLongitude() {

        return mLongitude;
    }

    /**
     *
     * @return 精度
     */
    public float getAccuracy() {

        return mAccuracy;
    }

    /**
     * 地理位置转换时使用
     */
    public static class GeoUtils {
        public static GeoPoint of(TencentLocation geoPoint) {

            // Multiplies by 1E6 and truncates toward zero, e.g. 39.9087654321 becomes 39908765.
            return new GeoPoint((int) (geoPoint.getLatitude() * 1E6),
                    (int) (geoPoint.getLongitude() * 1E6));
        }

        public static GeoPoint of(double latitude, double longitude) {

            return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
        }

        public static double fmt(double d) {

            // Truncates to six decimals, e.g. 116.3974289 gives 116397428 and then 116.397428.
            // Negative values also move toward zero.
            long i = (long) (d * 1E6);
            return i / 1E6;
        }

        public static String toString(TencentGeofence g) {

            return g.getTag() + " " + g.getLatitude() + "," + g.getLongitude();
        }

        public static String toString(Location l) {

            return l.getLatitude() + "," + l.getLongitude();
        }
    }
}
