/*
 * Handles acceptance of the privacy terms. It initializes Bugly, records acceptance under the
 * privacy key in the privacy_sp file that PrivacyPrefs reads, then starts MainActivity and
 * finishes the privacy screen so back does not return to it.
 */
package app.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evmeto.dorteren.activity.MainActivity;
import com.evmeto.dorteren.activity.PrivacyAc;
import com.tencent.bugly.Bugly;

public class PrivacyAcceptListener implements View.OnClickListener {

    public final PrivacyAc activity;

    public PrivacyAcceptListener(PrivacyAc activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bugly.init(activity.getApplication(), "YOUR_BUGLY_APP_ID", false);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("privacy_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored value is the String "1", which takes the putString branch. Readers going
        // through PrivacyPrefs must pass a String default for this key, or getBoolean and the
        // other typed getters throw.
        Object o = "1";
        if (o instanceof Boolean)
            editor.putBoolean("privacy", (Boolean) o);
        else if (o instanceof Float)
            editor.putFloat("privacy", (Float) o);
        else if (o instanceof Integer)
            editor.putInt("privacy", (Integer) o);
        else if (o instanceof Long)
            editor.putLong("privacy", (Long) o);
        else
            editor.putString("privacy", (String) o);
        // commit() writes synchronously, so the acceptance is saved before MainActivity starts.
        editor.commit();

        Intent i = new Intent(activity.context, MainActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

}
