/* Stand-in for the share and sign-in SDK (not served): a platform's signed-in account. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    final Map<String, String> values = new HashMap<>();

    public String getUserId() {
        return values.get("userId");
    }

    public String get(String key) {
        return values.get(key);
    }
}
