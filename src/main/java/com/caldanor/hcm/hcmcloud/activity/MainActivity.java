/*
 * Hosts the main screen in a bridged WebView, which loads either the URL passed in the starting
 * intent or the remote_url resource. init sets a default bridge handler and a user agent made of
 * the hcmcloud_useragent resource plus the version name. It also adds a chrome client for file
 * picking and geolocation, then registers JSHandler's bridge handlers. File choosers opened by the
 * page and scans handed back to JSHandler both return through onActivityResult, told apart by
 * request code. Back walks the WebView history, then needs a second press within two seconds to
 * exit. Downloads are confirmed in a popup and passed to DownloadService.
 */
package com.caldanor.hcm.hcmcloud.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.caldanor.hcm.hcmcloud.HcmApplication;
import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.bridge.BridgeWebView;
import com.caldanor.hcm.hcmcloud.bridge.DefaultHandler;
import com.caldanor.hcm.hcmcloud.update.DownloadService;
import com.caldanor.hcm.hcmcloud.utils.AppManager;
import com.caldanor.hcm.hcmcloud.utils.Const;
import com.caldanor.hcm.hcmcloud.utils.JSHandler;
import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.caldanor.hcm.hcmcloud.utils.SystemConfig;
import com.caldanor.hcm.hcmcloud.utils.ToastUtils;
import com.caldanor.hcm.hcmcloud.view.DownloadPopupWindow;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MainActivity extends BaseActivity {
    protected static final String TAG = "MainActivity";

    private BridgeWebView mWebView;
    /**
     * Pending single-Uri callback from the openFileChooser path. It is set when the chooser opens,
     * and onActivityResult answers and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser. An unanswered earlier one is answered
     * with null before it is replaced.
     */
    private ValueCallback<Uri[]> mUploadMessage2;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it is 0 until the
     * first such press.
     */
    private long mExitTime;
    /**
     * Page to open, from the intent's "url" extra; null means the remote_url resource is loaded
     * instead.
     */
    private String mUrl;
    private DownloadPopupWindow mMenuWindow;
    private JSHandler mJSHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
    }

    @Override
    public void analyzeIntentData() {
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            mUrl = intent.getExtras().getString("url");
        }
    }

    @Override
    public void findViews() {
        mWebView = (BridgeWebView) findViewById(R.id.wv_main);
    }

    @Override
    public void init() {
        // Reset so the flag reads false while this activity sets up a new page.
        HcmApplication.initedJs = false;
        mWebView.requestFocus();
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setUserAgent(getResources().getString(R.string.hcmcloud_useragent) + SystemConfig.getVersionName());
        mWebView.setWebChromeClient(new WebChromeClient(){
            // All three openFileChooser forms funnel into the one-argument form. That form ignores
            // the requested accept type and capture hint and always asks for image content.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType,
                                        String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String AcceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                innerIntent.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(innerIntent, "选择文件");
                startActivityForResult(wrapperIntent, Const.UPLOAD_REQUEST_CODE);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // Answering a leftover callback with null completes the page's earlier request
                // instead of leaving it pending.
                if(mUploadMessage2 != null) {

                    mUploadMessage2.onReceiveValue(null);
                    mUploadMessage2 = null;
                }
                mUploadMessage2 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try
                {
                    startActivityForResult(intent, Const.UPLOAD_REQUEST_CODE);

                } catch(ActivityNotFoundException e)
                {
                    // If no app can handle the chooser intent, the callback is dropped, and
                    // returning false tells the WebView that no chooser was shown.
                    mUploadMessage2 = null;
                    ToastUtils.showMessage("Cannot open file chooser");
                    return false;
                }
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Geolocation is granted to every origin without asking the user, and the false
                // argument means the grant is not retained.
                callback.invoke(origin, true, false);

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        if(mUrl != null) {
            mWebView.loadUrl(mUrl);
        }else {
            mWebView.loadUrl(getResources().getString(R.string.remote_url));
        }
        // mJSHandler must exist before a scan result can arrive, because onActivityResult posts to
        // its current handler.
        mJSHandler = new JSHandler(this, mWebView);
        mJSHandler.registerHandlers();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For upload results the single-Uri callback takes precedence. It receives the returned
        // data Uri only when an intent came back with RESULT_OK, so a cancelled chooser yields
        // null.
        if(requestCode == Const.UPLOAD_REQUEST_CODE) {
            if(mUploadMessage == null && mUploadMessage2 == null)
                return;

            if(mUploadMessage != null)
            {
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if(mUploadMessage2 != null)
            {
                // The framework's parseResult turns the result code and intent into a Uri array,
                // or null when the pick was cancelled.
                mUploadMessage2.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                mUploadMessage2 = null;
            }
        }else if(requestCode == Const.SCAN_REQUEST_CODE) {
            if(intent != null && intent.hasExtra("result")) {
                String result = intent.getStringExtra("result");
                if(result != null && !result.equals("")) {
                    Handler handler = mJSHandler.getCurrentHandler();
                    Message message = handler.obtainMessage();
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        }

    }

    @Override
    public void addListener() {
        mWebView.setDownloadListener(new WebViewDownLoadListener());
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu entry opens its screen through gotoActivity with no extras; other ids fall
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                gotoActivity(SettingsActivity.class, null);
                return true;
            case R.id.menu_feedback:
                gotoActivity(FeedbackActivity.class, null);
                return true;
            case R.id.menu_about:
                gotoActivity(AboutActivity.class, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // If the page has history, back goes back. Otherwise the first press shows a hint and
        // records the time, and a press within 2000 ms exits through AppManager. E.g. presses at 0
        // and 1500 ms exit, while presses at 0 and 2500 ms only show the hint again.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mWebView.canGoBack())
            {
                mWebView.goBack();
            } else if(System.currentTimeMillis() - mExitTime > 2000L)
            {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else
            {
                AppManager.getAppManager().AppExit(getApplicationContext());
            }
            // The back key is always consumed, so the default back action never finishes this
            // activity.
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows a DownloadPopupWindow for each download the page starts. Every click closes the popup,
     * and only btn_posi starts DownloadService.
     */
    private class WebViewDownLoadListener implements DownloadListener
    {

        public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, final long contentLength)
        {
            mMenuWindow = new DownloadPopupWindow(MainActivity.this, url, contentLength, new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    mMenuWindow.dismiss();
                    switch(view.getId())
                    {
                        case R.id.btn_posi:
                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                            intent.putExtra("downloadUrl", url);
                            intent.putExtra("downloadMimeType", mimetype);
                            // The notification title and file name both use the popup's file name,
                            // and the folder is the popup's file directory.
                            intent.putExtra("notificationTitle", mMenuWindow.getFileName());
                            intent.putExtra("downloadFileName", mMenuWindow.getFileName());
                            intent.putExtra("downloadFileDir", mMenuWindow.getFileDir());
                            startService(intent);
                            break;

                    }
                }
            });
            mMenuWindow.showAtLocation((View) findViewById(R.id.wv_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    /**
     * Turns cookies on, removes session cookies, syncs, and logs the cookies that remain stored
     * for the given url.
     */
    public static void synCookies(Context context, String url)
    {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除旧的
        CookieSyncManager.getInstance().sync();
        String CookieStr = cookieManager.getCookie(url);
        LogUtils.e("Cookies = " + CookieStr);
    }
}
