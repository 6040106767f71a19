/*
 * JavaScript interface on the bridge web view. Its submitFromWeb method can be called from page
 * script; it logs the data, callback id and thread name and returns a fixed string.
 */
package app.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.github.lzyzsd.jsbridge.BaseJavascriptInterface;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class JsDebugInterface extends BaseJavascriptInterface {

    public JsDebugInterface(@NonNull BridgeWebView webView) {
        super(webView);
    }

    @JavascriptInterface
    public String submitFromWeb(String data, String callbackId) {
        // Calls from JavaScript arrive on a WebView background thread, so this method must not
        // touch views.
        Log.d("chromium data", data + ", callbackId: "+callbackId+" " + Thread.currentThread().getName());
        return "submitFromWeb response";
    }

}
