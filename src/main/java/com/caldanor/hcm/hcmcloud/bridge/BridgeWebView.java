package com.caldanor.hcm.hcmcloud.bridge;

import android.content.Context;
import android.util.AttributeSet;

import com.caldanor.hcm.hcmcloud.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 X5 WebView：页面通过 WebViewJavascriptBridge.js 以 yy:// URL 与本地的 handler 通信
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {
    private static final String BRIDGE_JS = "WebViewJavascriptBridge.js";
    private static final String YY_SCHEMA = "yy://";
    private static final String YY_RETURN_DATA = "yy://return/";
    private static final String FETCH_QUEUE = "_fetchQueue";
    private static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    private static final String JS_HANDLE_MESSAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /**
     * Pending native callbacks keyed by callbackId. Each is removed when its response arrives, so
     * it runs at most once.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Receives page messages whose handlerName matches no registered handler.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    // 页面加载完成前要发送的消息
    private List<JSONObject> startupMessages = new ArrayList<>();
    /**
     * Counter used in callback ids; together with the timestamp it keeps ids distinct within this
     * view.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // JavaScript must be on for the injected bridge script and for the javascript: URLs that
        // deliver messages.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored; registering the same name again replaces the earlier handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 在默认 User-Agent 后追加本应用的标识
     */
    public void setUserAgent(String userAgent) {
        // Appends to the current string with a space, so each call adds another suffix.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + userAgent);
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("data", data);
            if (responseCallback != null) {
                // Example id: the first call with a callback yields "JAVA_CB_1_" followed by the
                // current milliseconds.
                String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            LogUtils.e("bridge send", e);
        }
        // Without a callback the message carries only data, so the page has no id to reply to.
        queueMessage(message);
    }

    private void queueMessage(JSONObject message) {
        // startupMessages is non-null only until the first onPageFinished; after that, messages go
        // straight to the page.
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            // Backslashes are doubled before quotes are escaped, so the JSON survives inside the
            // single-quoted JS string. Reversing the order would double the backslashes just added
            // for quotes. Example: {"data":"it's"} becomes {"data":"it\'s"}.
            String json = message.toString().replace("\\", "\\\\").replace("'", "\\'");
            loadUrl(String.format(JS_HANDLE_MESSAGE, json));
        }
    }

    private void flushMessageQueue() {
        loadUrl(JS_FETCH_QUEUE);
    }

    private void handleReturnData(String url) {
        String rest = url.substring(YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        String functionName = slash < 0 ? rest : rest.substring(0, slash);
        String data = slash < 0 ? "" : rest.substring(slash + 1);
        // Return URLs for any other function name are ignored.
        if (FETCH_QUEUE.equals(functionName)) {
            dispatchQueue(data);
        }
    }

    private void dispatchQueue(String queue) {
        try {
            // Empty or malformed data fails here and is only logged. A bad entry stops the loop,
            // so later messages in that batch are not handled.
            JSONArray messages = new JSONArray(queue);
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String responseId = message.optString("responseId", null);
                // A responseId marks the page answering an earlier native send. The matching
                // callback is removed and run, and the message is never treated as a new request.
                if (responseId != null) {
                    CallBackFunction function = responseCallbacks.remove(responseId);
                    if (function != null) {
                        function.onCallBack(message.optString("responseData", null));
                    }
                    continue;
                }
                final String callbackId = message.optString("callbackId", null);
                // Each incoming request gets its own responder. It queues a reply that uses the
                // page's callbackId as responseId, or does nothing when the page expects no reply.
                CallBackFunction responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId == null) {
                            return;
                        }
                        try {
                            queueMessage(new JSONObject().put("responseId", callbackId).put("responseData", data));
                        } catch (JSONException e) {
                            LogUtils.e("bridge response", e);
                        }
                    }
                };
                // optString returns "" for a missing handlerName, which normally matches no
                // registration, so defaultHandler takes it.
                BridgeHandler handler = messageHandlers.get(message.optString("handlerName"));
                (handler != null ? handler : defaultHandler).handler(message.optString("data", null), responseFunction);
            }
        } catch (JSONException e) {
            LogUtils.e("bridge queue", e);
        }
    }

    /**
     * Reads a whole asset as UTF-8 text; on an I/O error it logs and returns an empty string.
     */
    private String readAsset(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("bridge script", e);
            return "";
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Decoding first lets the prefixes and the JSON payload be read as plain text; if
                // decoding throws, the raw URL is checked as is.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                LogUtils.e("bridge url", e);
            }
            if (url.startsWith(YY_RETURN_DATA)) {
                handleReturnData(url);
                return true;
            } else if (url.startsWith(YY_SCHEMA)) {
                flushMessageQueue();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Injected after every finished load, because each new page starts without the bridge
            // script.
            loadUrl("javascript:" + readAsset(BRIDGE_JS));
            // The list is detached before replay so queueMessage sends directly instead of
            // re-adding to it. On later page loads the list is null and nothing is replayed.
            List<JSONObject> messages = startupMessages;
            startupMessages = null;
            if (messages != null) {
                for (JSONObject message : messages) {
                    queueMessage(message);
                }
            }
        }
    }
}
