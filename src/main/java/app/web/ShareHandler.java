/*
 * Bridge handler that opens the one-key share panel when the web page sends share data; a
 * ShareCallback built with MainActivity receives the share result.
 */
package app.web;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;
import com.mob.MobSDK;

import app.dorteren.model.ShareData;

import com.alibaba.fastjson.JSON;

public class ShareHandler implements BridgeHandler {

    public final MainActivity activity;

    public ShareHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Null data, or data that parses to null, returns without showing the panel and without
        // any reply to the page.
        if (data == null || data == "") return;
        ShareData content = JSON.parseObject(data, ShareData.class);
        if (content == null) return;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(content.title);
        oks.setTitleUrl(content.titleUrl);
        oks.setText(content.text);
        oks.setImageUrl(content.imageUrl);
        oks.setUrl(content.titleUrl);
        oks.setCallback(new ShareCallback(activity));
        // The panel is shown on MobSDK's context, not on the activity itself.
        oks.show(MobSDK.getContext());
    }

}
