/*
 * Stand-in for the share SDK's one-key share panel (not served): show() offers WeChat, Moments and
 * 取消; a chosen platform shares the content set here and the callback hears its outcome, and
 * closing the panel without a choice is a cancel.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;

import b.a.a.b_2;
import b.a.a.c_2;
import b.a.a.d_2;
import b.a.a.f;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    public final Platform.ShareParams params = new Platform.ShareParams();
    public PlatformActionListener callback;
    public boolean ssoDisabled;
    private boolean chosen;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        params.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        params.titleUrl = titleUrl;
    }

    public void setText(String text) {
        params.text = text;
    }

    public void setImageUrl(String imageUrl) {
        params.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        params.url = url;
    }

    public void setImageData(Bitmap imageData) {
        params.imageData = imageData;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final d_2 panel = new d_2(context);
        panel.n = new f() {
            @Override
            public void a() {
                if (!chosen && callback != null) callback.onCancel(null, Platform.ACTION_SHARE);
            }
        };
        panel.a("分享到", true, new b_2("微信", to(Wechat.NAME)), new b_2("朋友圈", to(WechatMoments.NAME)),
                new b_2("取消", null));
    }

    private c_2 to(final String name) {
        return new c_2() {
            @Override
            public void a(b_2 button) {
                chosen = true;
                ShareSDK.getPlatform(name).share(params, callback);
            }
        };
    }
}
