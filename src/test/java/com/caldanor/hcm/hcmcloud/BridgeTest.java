/*
 * Drives the JavaScript bridge of MainActivity's BridgeWebView under Robolectric. Each test calls
 * native handlers as the page would, then checks their JSON answers or the activities they start.
 * TestSupport helpers start the main activity, invoke a handler, fake a message from the page and
 * read the last message sent back to it. Where files are needed, a local HTTP server serves the
 * temporary folder that the localhost:18080 URLs point at. Answers that come later (location fix,
 * scan result, picked file) arrive only once the main looper is idled or an activity result is
 * delivered, so tests trigger that event before reading lastMessage.
 */
package com.caldanor.hcm.hcmcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.activity.ScanActivity;
import com.caldanor.hcm.hcmcloud.activity.ShowImageActivity;
import com.caldanor.hcm.hcmcloud.activity.ShowLocationActivity;
import com.caldanor.hcm.hcmcloud.bridge.BridgeWebView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mapsdk.raster.view.MapView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

import static com.caldanor.hcm.hcmcloud.TestSupport.callHandler;
import static com.caldanor.hcm.hcmcloud.TestSupport.lastMessage;
import static com.caldanor.hcm.hcmcloud.TestSupport.pageSends;
import static com.caldanor.hcm.hcmcloud.TestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void getNetworkTypeAnswersTheActiveNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, which getNetworkType must report as
        // "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = startMain();
        // callHandler returns the handler's immediate answer as a string, or null when the handler
        // answers later.
        assertEquals("wifi", new JSONObject(callHandler(main, "getNetworkType", "")).getString("networkType"));
    }

    /** The page's own address; Robolectric's would be the bridge's last javascript: URL. */
    @Implements(android.webkit.WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static and shared by every WebView in the run, so a test that changes it must restore
         * it, as setUserGetUserAndReBind does.
         */
        static String page = "http://localhost:18080/index.html";

        @Implementation
        protected String getUrl() {
            return page;
        }
    }

    @Test
    @Config(shadows = PageShadow.class)
    public void setUserGetUserAndReBind() throws Exception {
        MainActivity main = startMain();
        // Stored credentials are read back in full while the page is the local index, and getUser
        // adds type "android".
        callHandler(main, "setUser", "{\"phone\":\"13800000000\",\"pwd\":\"secret\"}");
        JSONObject user = new JSONObject(callHandler(main, "getUser", ""));
        assertEquals("13800000000", user.getString("phone"));
        assertEquals("secret", user.getString("pwd"));
        assertEquals("android", user.getString("type"));
        // For a page on another origin, getUser still answers but with a blank pwd.
        PageShadow.page = "https://example.com/news.html";
        assertEquals("", new JSONObject(callHandler(main, "getUser", "")).getString("pwd"));
        PageShadow.page = "http://localhost:18080/index.html";
        // reBind clears the stored password, so even the local page now gets a blank pwd.
        callHandler(main, "reBind", "");
        assertEquals("", new JSONObject(callHandler(main, "getUser", "")).getString("pwd"));
    }

    @Test
    public void showImageShowsEveryImage() throws Exception {
        // The two PNGs have different widths (7 and 9), so each ImageView can be matched to its
        // URL by bitmap width.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("a.png"));
        ImageIO.write(new BufferedImage(9, 5, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("b.png"));
        HttpServer server = TestSupport.startServer(folder.getRoot());
        try {
            MainActivity main = startMain();
            // The handler takes a JSON array of URLs and starts ShowImageActivity. The started
            // intent is then used to build that activity here.
            callHandler(main, "showImage", "[\"http://localhost:18080/a.png\",\"http://localhost:18080/b.png\"]");
            Intent next = shadowOf(main).getNextStartedActivity();
            ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, next).setup().get();
            final LinearLayout images = (LinearLayout) show.findViewById(R.id.ll_images);
            // Images load asynchronously from the local server, so the test polls until both
            // ImageViews have drawables.
            TestSupport.waitFor(() -> ((ImageView) images.getChildAt(0)).getDrawable() != null
                    && ((ImageView) images.getChildAt(1)).getDrawable() != null);
            assertEquals(7, ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getWidth());
            assertEquals(9, ((BitmapDrawable) ((ImageView) images.getChildAt(1)).getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopped in finally so a failing assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    public void showLocationCentresTheMapAndItsMarkerOpensInfoUrl() throws Exception {
        MainActivity main = startMain();
        // Input that is not JSON must start no activity.
        callHandler(main, "showLocation", "not json");
        assertNull(shadowOf(main).getNextStartedActivity());
        callHandler(main, "showLocation", "{\"latitude\":39.9,\"longitude\":116.4,\"name\":\"公司\","
                + "\"address\":\"北京\",\"scale\":15,\"infoUrl\":\"http://localhost:18080/info.html\"}");
        Intent next = shadowOf(main).getNextStartedActivity();
        ShowLocationActivity show = Robolectric.buildActivity(ShowLocationActivity.class, next).setup().get();
        MapView map = (MapView) show.findViewById(R.id.mv_location);
        // The map stores latitude in microdegrees: 39.9 × 1,000,000 = 39900000.
        assertEquals(39900000, map.getCenter().getLatitudeE6());
        assertEquals(15, map.getZoom());
        assertEquals("公司", map.getMarkerTitle());
        assertEquals("北京", map.getMarkerSnippet());
        // Clicking the marker opens MainActivity with infoUrl passed as the "url" extra.
        map.performMarkerClick();
        Intent open = shadowOf(show).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://localhost:18080/info.html", open.getStringExtra("url"));
    }

    @Test
    public void getLocationAnswersAFixUnlessMockLocationIsOn() throws Exception {
        MainActivity main = startMain();
        // With mock_location set to 1, getLocation gives no answer and shows a toast warning about
        // mock locations.
        Settings.Secure.putInt(app.getContentResolver(), "mock_location", 1);
        assertNull(callHandler(main, "getLocation", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("模拟地理位置"));

        Settings.Secure.putInt(app.getContentResolver(), "mock_location", 0);
        // With mock locations off, getLocation still answers nothing at once; the answer follows
        // the next location fix.
        assertNull(callHandler(main, "getLocation", ""));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setAccuracy(8f);
        // simulateLocation delivers the fix to registered listeners. Idling the main looper then
        // flushes the answer to the page.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // responseData is itself a JSON string nested inside the bridge message.
        JSONObject answer = new JSONObject(lastMessage(main).getString("responseData"));
        assertEquals(31.2, answer.getDouble("latitude"), 1e-9);
        assertEquals(8.0, answer.getDouble("accuracy"), 1e-9);
    }

    @Test
    public void scanQrAnswersTheDecodedText() throws Exception {
        MainActivity main = startMain();
        callHandler(main, "scanQr", "");
        // scanQr starts ScanActivity for a result with request code 1. receiveResult below uses
        // the recorded intent to route the result back under that code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        // Reads the activity's private mCamera to set a 240×240 preview size that matches the
        // frame built below.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        BitMatrix qr = new QRCodeWriter().encode("line1\r\nline2", BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 preview frame has 240×240 = 57600 luma bytes plus half as many chroma bytes,
        // 86400 in total. Only the luma plane is filled; the chroma bytes stay zero.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Dark QR modules become luma 0 and light ones 255. qr.get takes column then row,
                // and the frame is row-major, so the index is y*240+x.
                frame[y * 240 + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // One frame is enough: a successful decode finishes ScanActivity with RESULT_OK at once.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // Hands the scan result back to MainActivity under the original request, as the system
        // does after ScanActivity finishes.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The CRLF in the decoded text comes back to the page as <br>.
        assertEquals("line1<br>line2", lastMessage(main).getString("responseData"));
    }

    @Test
    public void defaultHandlerAnswersAndNativeSendGetsThePageAnswer() throws Exception {
        MainActivity main = startMain();
        // A page message with no handler name goes to the default handler, whose reply carries the
        // page's callbackId as responseId.
        pageSends(main, new JSONObject().put("data", "hello").put("callbackId", "cb_9"));
        assertEquals("cb_9", lastMessage(main).getString("responseId"));
        assertEquals("DefaultHandler response data", lastMessage(main).getString("responseData"));

        final String[] answer = new String[1];
        ((BridgeWebView) main.findViewById(R.id.wv_main)).send("ping", data -> answer[0] = data);
        JSONObject sent = lastMessage(main);
        assertEquals("ping", sent.getString("data"));
        pageSends(main, new JSONObject().put("responseId", sent.getString("callbackId")).put("responseData", "pong"));
        assertEquals("pong", answer[0]);
    }

    @Test
    public void fileInputStartsTheChooserAndHandsThePickedUri() throws Exception {
        MainActivity main = startMain();
        android.webkit.WebView inner = TestSupport.inner(main);
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // onShowFileChooser must return true to keep the callback, and it starts a chooser intent
        // for a result.
        assertTrue(shadowOf(inner).getWebChromeClient().onShowFileChooser(inner, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        }));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Robolectric has no WebView provider, whose statics parse the chooser's result: this one takes the data Uri.
        ClassLoader loader = getClass().getClassLoader();
        // The statics proxy answers any call by returning the result intent's data Uri as a
        // one-element array; args[1] is that Intent.
        Class<?> staticsType = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[]{staticsType},
                (proxy, method, args) -> new Uri[]{((Intent) args[1]).getData()});
        // The provider proxy returns the statics for every method, so any statics lookup reaches
        // the fake above.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[]{Class.forName("android.webkit.WebViewFactoryProvider")},
                (proxy, method, args) -> statics);
        // Installing it as WebViewFactory's cached provider lets the chooser result be parsed
        // without a real WebView implementation.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", provider);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Cleared right after delivery so the fake provider does not outlive this test.
        ReflectionHelpers.setStaticField(Class.forName("android.webkit.WebViewFactory"), "sProviderInstance", null);
        assertEquals(uri, picked[0][0]);
    }
}
