/*
 * Bridge handler that removes the stored WeChat account in ShareSDK, but only when its
 * authorization is still valid. It sends no reply to the page.
 */
package app.dorteren.bridge;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class WechatLogoutHandler implements BridgeHandler {
    public WechatLogoutHandler(MainActivity activity) {
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // When the authorization is already invalid, nothing happens.
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
    }
}
