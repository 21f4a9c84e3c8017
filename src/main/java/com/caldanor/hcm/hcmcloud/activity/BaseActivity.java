/*
 * Base for the app's activities. Each instance is added to the shared AppManager stack when
 * created and removed when destroyed, so the whole app can be closed at once. Subclasses call
 * setContentView from onCreate, which then runs the setup hooks in a fixed order, so views exist
 * before init runs and listeners are attached last. It also closes the page when the action bar up
 * arrow is tapped.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.caldanor.hcm.hcmcloud.utils.ActivityUtils;
import com.caldanor.hcm.hcmcloud.utils.AppManager;

/**
 * Activity 基类：setContentView 之后依次调用 doBeforeInit、analyzeIntentData、findViews、init、addListener
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after the platform onCreate, before any subclass code, so AppExit can
        // finish this page; the matching removeActivity is in onDestroy.
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, or findViews in the sequence below would find
        // nothing.
        super.setContentView(layoutResID);
        doBeforeInit();
        analyzeIntentData();
        findViews();
        init();
        addListener();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Optional hook that runs before the intent is read; the shown subclasses set the back arrow
     * and title here.
     */
    public void doBeforeInit() {
    }

    public abstract void analyzeIntentData();

    public abstract void findViews();

    public abstract void init();

    public abstract void addListener();

    /**
     * 显示标题栏的返回箭头，点击关闭页面
     */
    public void setBackArrow(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that setBackArrow shows; tapping it finishes this page
        // rather than moving to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void gotoActivity(Class<?> clazz, Bundle bundle) {
        ActivityUtils.gotoActivity(this, clazz, bundle);
    }

    public void gotoActivityForResult(Class<?> clazz, int requestCode) {
        // The intent has no extras, and the answer comes back to this activity's onActivityResult
        // with the same requestCode.
        startActivityForResult(new Intent(this, clazz), requestCode);
    }
}
