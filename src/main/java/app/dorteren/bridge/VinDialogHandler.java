package app.dorteren.bridge;

import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class VinDialogHandler implements BridgeHandler {
    public final MainActivity activity;

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("XX", "=========BridgeHandler=======" + data);
        // Sends empty message 19 to the activity's handler. data is only logged and the callback
        // is never answered.
        activity.handler.sendEmptyMessage(19);
    }

    public VinDialogHandler(MainActivity activity) {
        this.activity = activity;
    }
}
