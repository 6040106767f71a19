/*
 * Bridge handler that forwards the page's raw share payload, unparsed, to a static MainActivity
 * method together with the activity it was built with.
 */
package app.dorteren.bridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class ShareMessageHandler implements BridgeHandler {
    public final MainActivity activity;

    public ShareMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes data straight to MainActivity.shareWebFor. The callback function is never called.
     */
    @Override
    public void handler(String data, CallBackFunction function) {
        MainActivity.shareWebFor(activity, data);
    }
}
