/*
 * Registers named handlers on a bridge WebView so page JavaScript can open native image, map and
 * QR-scan screens, read location and network type, and store or read the bound user's phone and
 * password in shared preferences. Each handler gets the page's data string and, where an answer is
 * expected, replies through its CallBackFunction. Location and scan replies come later.
 * getLocation hands its callback to a LocationHandler that the location singleton messages. scanQr
 * keeps a ScanHandler in mCurHandler, exposed through getCurrentHandler, so the scan result can
 * reach it.
 */
package com.caldanor.hcm.hcmcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.caldanor.hcm.hcmcloud.R;
import com.caldanor.hcm.hcmcloud.activity.BaseActivity;
import com.caldanor.hcm.hcmcloud.activity.ScanActivity;
import com.caldanor.hcm.hcmcloud.activity.ShowImageActivity;
import com.caldanor.hcm.hcmcloud.activity.ShowLocationActivity;
import com.caldanor.hcm.hcmcloud.bridge.BridgeHandler;
import com.caldanor.hcm.hcmcloud.bridge.BridgeWebView;
import com.caldanor.hcm.hcmcloud.bridge.CallBackFunction;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JSHandler {
    private Context mContext;
    private WebView mWebView;
    /**
     * Holds only the latest scanQr callback. A second scan request before the first result
     * replaces it, so only the newest JavaScript caller gets an answer.
     */
    private Handler mCurHandler;

    /**
     * Handlers cast the context to Activity, or to BaseActivity for scanQr, and the web view to
     * BridgeWebView, so callers must pass those types.
     */
    public JSHandler(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public void registerHandlers() {
        // JS调用Android接口，注册JS调用本地Activity显示图片
        ((BridgeWebView)mWebView).registerHandler("showImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = showImage, data from web = " + data);

                Bundle bundle = new Bundle();
                // The raw data string is passed on unparsed under the imgUrls key.
                bundle.putString("imgUrls", data);
                // 在本地Activity展示需要显示图片的页面
                ActivityUtils.gotoActivity(mContext, ShowImageActivity.class, bundle);
            }
        });

        // JS调用Android接口，注册JS调用本地Activity显示地图位置点
        ((BridgeWebView)mWebView).registerHandler("showLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = showLocation, data from web = " + data);

                try {
                    // All six keys are required. A missing or mistyped field throws JSONException,
                    // the stack trace is printed and no map screen opens. Example payload:
                    // {"latitude":39.9,"longitude":116.4,"name":"A","address":"B","scale":16,"infoUrl":"u"}.
                    JSONObject jo = new JSONObject(data);

                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", jo.getDouble("latitude"));
                    bundle.putDouble("longitude", jo.getDouble("longitude"));
                    bundle.putString("name", jo.getString("name"));
                    bundle.putString("address", jo.getString("address"));
                    bundle.putInt("scale", jo.getInt("scale"));
                    bundle.putString("infoUrl", jo.getString("infoUrl"));
                    // 在本地Activity展示需要显示位置点的地图
                    ActivityUtils.gotoActivity(mContext, ShowLocationActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用Android接口，注册JS调用本地位置服务获取经纬度
        ((BridgeWebView)mWebView).registerHandler("getLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = getLocation, data from web = " + data);

                // The JavaScript callback is wrapped so the reply is sent only when the location
                // singleton reports a fix.
                LocationHandler handler = new LocationHandler(function);
                boolean isOpen = false;
                try {
                    // Reads the mock_location secure setting, where 0 means mock locations are
                    // off. If reading fails, isOpen stays false and location starts normally.
                    if (Settings.Secure.getInt(mContext.getContentResolver(), "mock_location", 0) == 0) {
                        isOpen = false;
                    } else {
                        isOpen = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!isOpen) {
                    // Updates repeat every five seconds until the LocationHandler stops them after
                    // the first fix it handles.
                    LocationUtils.getInstance().startLoc(mContext, handler, 0);
                } else {
                    ((Activity)mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.showMessageLongTime("您开启了模拟地理位置，请在设置->开发者选项中关闭允许模拟位置");
                        }
                    });
                }
            }
        });

        // JS调用Android接口，注册JS调用本地网络服务获取网络状态
        ((BridgeWebView)mWebView).registerHandler("getNetworkType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = getNetworkType, data from web = " + data);

                String networkType = NetWorkUtils.getCurrentNetworkType();
                try {
                    JSONObject jo = new JSONObject();
                    // Replies at once as {"networkType": value}, using whatever string
                    // NetWorkUtils returns.
                    jo.put("networkType", networkType);

                    function.onCallBack(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用Android接口，注册JS调用本地绑定用户，保存到SharePreference
        ((BridgeWebView)mWebView).registerHandler("setUser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 数据中含有密码，不写入日志
                LogUtils.i("handler = setUser");

                try {
                    JSONObject jo = new JSONObject(data);

                    String phone = jo.getString("phone");
                    String pwd = jo.getString("pwd");

                    // Both getString calls run before any write, so a payload missing phone or pwd
                    // stores nothing. The type is always saved as android, and no reply is sent
                    // back to JavaScript.
                    SPUtils.put(mContext, User.PHONE, phone);
                    SPUtils.put(mContext, User.PWD, pwd);
                    SPUtils.put(mContext, User.TYPE, "android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用Android接口，注册JS调用本地接口读取SharePreference保存的绑定信息
        ((BridgeWebView)mWebView).registerHandler("getUser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = getUser, data from web = " + data);

                try {
                    JSONObject jo = new JSONObject();
                    // Missing entries default to empty strings, except type, which defaults to
                    // android.
                    jo.put(User.PHONE, SPUtils.get(mContext, User.PHONE, ""));
                    // The stored password is sent only when isOwnPage finds the current page has
                    // the same origin as remote_url. Otherwise pwd is empty while phone, channel
                    // and type are still sent.
                    jo.put(User.PWD, isOwnPage() ? SPUtils.get(mContext, User.PWD, "") : "");
                    jo.put(User.CHANNEL, SPUtils.get(mContext, User.CHANNEL, ""));
                    jo.put(User.TYPE, SPUtils.get(mContext, User.TYPE, "android"));

                    function.onCallBack(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用Android接口，通知重新绑定用户信息
        ((BridgeWebView)mWebView).registerHandler("reBind", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = reBind, data from web = " + data);

                try {
                    // Only the password is cleared, so getUser still returns the phone with an
                    // empty pwd.
                    SPUtils.put(mContext, User.PWD, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // JS调用Android接口，注册JS调用本地Activity启动扫描二维码
        ((BridgeWebView)mWebView).registerHandler("scanQr", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.i("handler = scanQr, data from web = " + data);

                // The handler is saved before the scan screen opens so the result, returned later
                // under SCAN_REQUEST_CODE, can reach this call's callback.
                mCurHandler = new ScanHandler(function);
                ((BaseActivity)mContext).gotoActivityForResult(ScanActivity.class, Const.SCAN_REQUEST_CODE);
            }
        });
    }

    // 密码只交给与 remote_url 同源（协议、主机、端口相同）的页面
    private boolean isOwnPage() {
        Uri own = Uri.parse(mContext.getString(R.string.remote_url));
        Uri page = Uri.parse(String.valueOf(mWebView.getUrl()));
        return own.getScheme().equals(page.getScheme()) && own.getHost().equals(page.getHost())
                && own.getPort() == page.getPort();
    }

    /**
     * Returns the pending scan callback handler, or null before any scanQr call.
     */
    public Handler getCurrentHandler() {
        return mCurHandler;
    }

    /**
     * These names serve both as shared-preference keys and as the JSON field names that getUser
     * returns.
     */
    public static class User {
        public static String PHONE = "phone";
        public static String PWD = "pwd";
        public static String CHANNEL = "channel";
        public static String TYPE = "type";
    }

    // 位置信息获取回调：通知JS位置信息获取结果
    private static class LocationHandler extends Handler {
        private final CallBackFunction mFunction;

        public LocationHandler(CallBackFunction function) {
            mFunction = function;
        }

        @Override
        public void handleMessage(Message msg) {
            // Reads the latest fix from the singleton rather than from the message. Updates are
            // always stopped afterwards, even if building the JSON fails.
            if(mFunction != null) {
                LocationUtils location = LocationUtils.getInstance();
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("latitude", location.getLatitude());
                    jo.put("longitude", location.getLongitude());
                    jo.put("accuracy", location.getAccuracy());

                    mFunction.onCallBack(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    LocationUtils.getInstance().stopLoc();
                }
            }
        }
    }

    // 二维码扫描回调：通知JS二维码扫描结果
    private static class ScanHandler extends Handler {
        private final CallBackFunction mFunction;

        public ScanHandler(CallBackFunction function) {
            mFunction = function;
        }

        @Override
        public void handleMessage(Message msg) {
            if(mFunction != null) {
                // Expects msg.obj to be the scanned text as a String. CRLF pairs become <br>, e.g.
                // "a\r\nb" becomes "a<br>b", while a bare \n is left as it is.
                String data = (String)msg.obj;
                data = data.replace("\r\n", "<br>");
                mFunction.onCallBack(data);
            }
        }
    }
}
