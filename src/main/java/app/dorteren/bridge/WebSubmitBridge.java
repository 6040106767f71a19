/*
 * Exposes submitFromWeb to page JavaScript through the jsbridge WebView. It logs the data, the
 * callback id and the calling thread, and always returns the same fixed string whatever the input.
 */
package app.dorteren.bridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.github.lzyzsd.jsbridge.BaseJavascriptInterface;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class WebSubmitBridge extends BaseJavascriptInterface {

    public WebSubmitBridge(@NonNull BridgeWebView webView) {
        super(webView);
    }

    @JavascriptInterface
    public String submitFromWeb(String data, String callbackId) {
        Log.d("chromium data", data + ", callbackId: " + callbackId + " " + Thread.currentThread().getName());
        return "submitFromWeb response";
    }
}
