/*
 * Runnable that starts PrivacyAc from the splash activity's context and then finishes
 * SplashActivity, so pressing back does not return to the splash screen.
 */
package app.web;

import android.content.Intent;

import com.evmeto.dorteren.activity.PrivacyAc;
import com.evmeto.dorteren.activity.SplashActivity;

public class SplashToPrivacyTask implements Runnable {

    public final SplashActivity activity;

    public SplashToPrivacyTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity.context, PrivacyAc.class);
        activity.startActivity(i);
        activity.finish();
    }

}
