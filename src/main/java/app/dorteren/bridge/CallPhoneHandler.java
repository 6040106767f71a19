/*
 * Bridge handler that takes a phone number sent from the web page, strips its quotes and has
 * MainActivity dial it through the stored activity; no reply is sent.
 */
package app.dorteren.bridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class CallPhoneHandler implements BridgeHandler {
    public final MainActivity activity;

    public CallPhoneHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Removes every double quote, e.g. "\"4008001234\"" becomes 4008001234. Null data throws.
        String phoneNo = data.replace("\"", "");
        MainActivity.dialPhoneFor(activity, phoneNo);
    }
}
