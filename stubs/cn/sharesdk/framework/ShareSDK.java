/* Stand-in for the share and sign-in SDK (not served): one platform object a name; shared records what was shared. */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    public static final List<Platform.ShareParams> shared = new ArrayList<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) platform = new Wechat();
            else if (WechatMoments.NAME.equals(name)) platform = new WechatMoments();
            else throw new IllegalArgumentException("no platform " + name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
