/*
 * Reads one value from the privacy_sp preferences file, picking the typed getter from the runtime
 * type of the default value.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;

import org.jetbrains.annotations.Nullable;

public class PrivacyPrefs {

    @Nullable
    public static Object getPrivacyPref(Context context, String key, Object defaultObject) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE);
        // The default must match how the key was written. The privacy key holds the String "1", so
        // a Boolean default makes getBoolean throw ClassCastException. A null default falls
        // through to getString and returns null when the key is absent.
        if (defaultObject instanceof Boolean)
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Integer)
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Long)
            return sharedPreferences.getLong(key, (Long) defaultObject);
        else
            return sharedPreferences.getString(key, (String) defaultObject);
    }

}
