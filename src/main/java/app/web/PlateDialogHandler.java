/*
 * Bridge handler that logs the page data and posts the empty message 20 to MainActivity's handler.
 * No payload is passed on, and no reply goes back through the callback function.
 */
package app.web;

import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class PlateDialogHandler implements BridgeHandler {

    public final MainActivity activity;

    public PlateDialogHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("XX", "=========BridgeHandler=======" + data);
        activity.handler.sendEmptyMessage(20);
    }

}
