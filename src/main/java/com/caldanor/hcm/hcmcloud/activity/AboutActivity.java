/*
 * Shows the app's version on an about screen, with a back arrow and a title set in doBeforeInit;
 * findViews finds the version label and init fills it.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.utils.SystemConfig;

public class AboutActivity extends BaseActivity {
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("关于");
    }

    @Override
    public void analyzeIntentData() {

    }

    @Override
    public void findViews() {
        versionTv = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void init() {
        // The label is "v" followed by the SystemConfig version name, e.g. a version name of 1.2.0
        // shows as v1.2.0.
        String version = SystemConfig.getVersionName();
        versionTv.setText("v" + version);
        // Zero elevation removes the action bar's shadow on this screen.
        getSupportActionBar().setElevation(0);
    }

    @Override
    public void addListener() {

    }
}
