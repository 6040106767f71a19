/*
 * Runnable that starts AdActivity from the splash activity's context and then finishes
 * SplashActivity, so pressing back does not return to the splash screen.
 */
package app.web;

import android.content.Intent;

import com.evmeto.dorteren.activity.AdActivity;
import com.evmeto.dorteren.activity.SplashActivity;

public class SplashToAdTask implements Runnable {

    public final SplashActivity activity;

    public SplashToAdTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity.context, AdActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

}
