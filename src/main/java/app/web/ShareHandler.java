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

import json.JsonParser;
import model.ShareData;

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
        ShareData obj = (ShareData) JsonParser.parseObject(data, ShareData.class);
        if (obj == null) return;
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(obj.title);
        oks.setTitleUrl(obj.titleUrl);
        oks.setText(obj.text);
        oks.setImageUrl(obj.imageUrl);
        oks.setUrl(obj.titleUrl);
        oks.setCallback(new ShareCallback(activity));
        // The panel is shown on MobSDK's context, not on the activity itself.
        oks.show(MobSDK.getContext());
    }

}
