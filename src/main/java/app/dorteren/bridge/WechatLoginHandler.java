/*
 * Bridge handler that resets the activity's pendingText and starts wechatLogin. No reply is sent
 * through the callback.
 */
package app.dorteren.bridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class WechatLoginHandler implements BridgeHandler {
    public final MainActivity activity;

    @Override
    public void handler(String data, CallBackFunction function) {
        // An empty pendingText can never equal a 17-character VIN, so the same clipboard VIN can
        // open the paste dialog again.
        activity.pendingText = "";
        activity.wechatLogin();
    }

    public WechatLoginHandler(MainActivity activity) {
        this.activity = activity;
    }
}
