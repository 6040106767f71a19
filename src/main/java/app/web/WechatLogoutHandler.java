/*
 * Bridge handler that signs the user out of WeChat through ShareSDK by removing the stored account
 * while its authorization is still valid. With no valid authorization it does nothing and sends no
 * reply.
 */
package app.web;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class WechatLogoutHandler implements BridgeHandler {

    public WechatLogoutHandler(MainActivity activity) {}

    @Override
    public void handler(String data, CallBackFunction function) {
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        if (wx.isAuthValid()) {
            wx.removeAccount(true);
        }
    }

}
