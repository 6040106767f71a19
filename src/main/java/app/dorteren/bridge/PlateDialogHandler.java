package app.dorteren.bridge;

import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class PlateDialogHandler implements BridgeHandler {
    public final MainActivity activity;

    @Override
    public void handler(String data, CallBackFunction function) {
        Log.d("XX", "=========BridgeHandler=======" + data);
        // Sends empty message 20 to the activity's handler. data is only logged and the callback
        // is never answered.
        activity.handler.sendEmptyMessage(20);
    }

    public PlateDialogHandler(MainActivity activity) {
        this.activity = activity;
    }
}
