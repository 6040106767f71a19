/*
 * Bridge handler that posts the empty message 22 to MainActivity's handler. The page data is only
 * logged, and the callback function is never called, so the page gets no reply.
 */
package app.web;

import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class ScanStartHandler implements BridgeHandler {

    public final MainActivity activity;

    public ScanStartHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("接车系统调起扫描", "=========BridgeHandler=======" + data);
        activity.handler.sendEmptyMessage(22);
    }

}
