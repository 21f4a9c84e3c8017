/*
 * Shows one place on a Tencent map. The intent extras give latitude, longitude, name, address,
 * infoUrl and a zoom level. init centres the map on the point, applies the zoom and adds a marker
 * with the name and address. Tapping the marker opens MainActivity with infoUrl passed under the
 * key "url".
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.os.Bundle;
import android.view.View;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.utils.LocationUtils;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.view.MapView;

/**
 * 在地图上显示页面传来的位置点，点击标记打开 infoUrl
 */
public class ShowLocationActivity extends BaseActivity {
    private MapView mMapView;
    private double mLatitude;
    private double mLongitude;
    private String mName;
    private String mAddress;
    private String mInfoUrl;
    private int mScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("位置");
    }

    @Override
    public void analyzeIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras every field keeps its default: coordinates 0.0, zoom 0 and null strings;
        // the same applies to any single missing key.
        if (bundle != null) {
            mLatitude = bundle.getDouble("latitude");
            mLongitude = bundle.getDouble("longitude");
            mName = bundle.getString("name");
            mAddress = bundle.getString("address");
            mInfoUrl = bundle.getString("infoUrl");
            mScale = bundle.getInt("scale");
        }
    }

    @Override
    public void findViews() {
        mMapView = (MapView) findViewById(R.id.mv_location);
    }

    @Override
    public void init() {
        GeoPoint point = LocationUtils.GeoUtils.of(mLatitude, mLongitude);
        mMapView.setCenter(point);
        mMapView.setZoom(mScale);
        // The listener reads mInfoUrl at tap time, so it uses the value parsed in
        // analyzeIntentData.
        mMapView.setMarker(point, mName, mAddress, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // A null mInfoUrl is passed through as a null url.
                bundle.putString("url", mInfoUrl);
                gotoActivity(MainActivity.class, bundle);
            }
        });
    }

    @Override
    public void addListener() {

    }
}
