/*
 * Stand-in for the JsBridge library's web view (not served). The page reaches the registered
 * handlers through the JavaScript interface "jsbridge": send(handlerName, data, callbackId) runs the
 * handler on the main thread, and its reply is queued for the page. callHandler queues a message
 * for the page and tells it so; the page takes the queue with jsbridge.fetchMessages(), a JSON array
 * of {handlerName, data} messages and {responseId, responseData} replies. Replies to callHandler
 * are not awaited: every caller here passes no callback.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public final Map<String, BridgeHandler> handlers = new LinkedHashMap<>();
    private JSONArray outbox = new JSONArray();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageSide(), "jsbridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        queue("handlerName", handlerName, "data", data);
    }

    private void queue(String k1, String v1, String k2, String v2) {
        try {
            synchronized (this) {
                outbox.put(new JSONObject().put(k1, v1).put(k2, v2));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        evaluateJavascript("window.onBridgeMessages && window.onBridgeMessages()", null);
    }

    public class PageSide {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    if (handler == null) return;
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            queue("responseId", callbackId, "responseData", reply);
                        }
                    });
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) call.run();
            else post(call);
        }

        @JavascriptInterface
        public String fetchMessages() {
            synchronized (BridgeWebView.this) {
                String messages = outbox.toString();
                outbox = new JSONArray();
                return messages;
            }
        }
    }
}
