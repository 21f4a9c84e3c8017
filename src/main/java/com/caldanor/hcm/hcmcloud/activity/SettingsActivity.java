/*
 * Lists the app's settings in a ListView backed by SettingsAdapter, which init creates once
 * findViews has found the list. The screen has a back arrow and a title but no listeners of its
 * own.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.adapter.SettingsAdapter;

public class SettingsActivity extends BaseActivity {
    private ListView mSettingsLv;
    private SettingsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

    }

    @Override
    public void doBeforeInit() {
        setBackArrow(true);
        setTitle("设置");
    }

    @Override
    public void analyzeIntentData() {

    }

    @Override
    public void findViews() {
        mSettingsLv = (ListView) findViewById(R.id.lv_settings);
    }

    @Override
    public void init() {
        // The adapter receives this activity as its Context.
        mAdapter = new SettingsAdapter(this);
        mSettingsLv.setAdapter(mAdapter);
    }

    @Override
    public void addListener() {

    }


}
