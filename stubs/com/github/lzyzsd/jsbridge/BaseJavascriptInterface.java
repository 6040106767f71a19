/* Stand-in for the JsBridge library (not served): base of a JavaScript interface bound to a bridge web view. */
package com.github.lzyzsd.jsbridge;

public abstract class BaseJavascriptInterface {
    protected final BridgeWebView webView;

    public BaseJavascriptInterface(BridgeWebView webView) {
        this.webView = webView;
    }
}
