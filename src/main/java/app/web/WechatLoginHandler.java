/*
 * Bridge handler that starts a fresh WeChat login. It clears pendingText, drops any existing valid
 * authorization and then asks ShareSDK for the user info.
 */
package app.web;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class WechatLoginHandler implements BridgeHandler {

    public final MainActivity activity;

    public WechatLoginHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        activity.pendingText = "";
        // 先注销已有授权，再重新拉起微信登录
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        if (wx.isAuthValid()) {
            wx.removeAccount(true);
        }
        // MainActivity receives the platform callbacks, so the login outcome is handled there, not
        // in this handler.
        wx.setPlatformActionListener(activity);
        wx.SSOSetting(false);
        wx.showUser(null);
    }

}
