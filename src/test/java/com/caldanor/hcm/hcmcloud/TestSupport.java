package com.caldanor.hcm.hcmcloud;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.bridge.BridgeWebView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as its page and its server do: yy:// URLs into the web view, a stand-in server on the app's port. */
class TestSupport {
    /**
     * lastMessage cuts this prefix and the trailing "');" off a loaded URL to get the JSON.
     */
    static final String NATIVE_CALL = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";

    static HttpServer startServer(File folder) throws Exception {
        // HcmServer sits in the default package, which a named package cannot import, so it is
        // found by reflection; the port is fixed at 18080.
        return (HttpServer) Class.forName("HcmServer").getMethod("start", int.class, File.class)
                .invoke(null, 18080, folder);
    }

    /**
     * Polls every 20 ms, idling the main looper each round so that posted tasks run, and fails
     * once 10 s pass without the condition turning true.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** MainActivity with its page loaded, so that bridge messages flow. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView inner = inner(main);
        // Fires onPageFinished by hand with the last loaded URL, as a finished page load would.
        shadowOf(inner).getWebViewClient().onPageFinished(inner, shadowOf(inner).getLastLoadedUrl());
        return main;
    }

    static WebView inner(MainActivity main) {
        return (WebView) ((BridgeWebView) main.findViewById(R.id.wv_main)).getView();
    }

    /** The page script's part: signal, then answer native's fetch with the queue. */
    static void pageSends(MainActivity main, JSONObject message) throws Exception {
        WebView inner = inner(main);
        WebViewClient client = shadowOf(inner).getWebViewClient();
        // true means the client took the URL; native must then answer by loading a _fetchQueue()
        // call, checked next.
        assertTrue(client.shouldOverrideUrlLoading(inner, "yy://__QUEUE_MESSAGE__/"));
        assertTrue(lastUrl(main).endsWith("_fetchQueue();"));
        String queue = URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8");
        client.shouldOverrideUrlLoading(inner, "yy://return/_fetchQueue/" + queue);
    }

    /** Calls a handler as the page does; the answer that reached the page, or null. */
    static String callHandler(MainActivity main, String handlerName, String data) throws Exception {
        pageSends(main, new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_1"));
        JSONObject answer = lastMessage(main);
        // Only an answer whose responseId matches the cb_1 sent above counts; any other last
        // message gives null.
        return answer != null && "cb_1".equals(answer.optString("responseId")) ? answer.getString("responseData") : null;
    }

    static JSONObject lastMessage(MainActivity main) throws Exception {
        String url = lastUrl(main);
        if (url == null || !url.startsWith(NATIVE_CALL)) {
            return null;
        }
        // For a URL of prefix + {"a":1} + "');", json is {"a":1}; the replaces then undo the
        // escaped quotes and backslashes.
        String json = url.substring(NATIVE_CALL.length(), url.length() - "');".length());
        return new JSONObject(json.replace("\\'", "'").replace("\\\\", "\\"));
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(inner(main)).getLastLoadedUrl();
    }
}
