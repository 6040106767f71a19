/*
 * Runnable that starts MainActivity from the splash activity's context and then finishes
 * SplashActivity, so pressing back does not return to the splash screen.
 */
package app.web;

import android.content.Intent;

import com.evmeto.dorteren.activity.MainActivity;
import com.evmeto.dorteren.activity.SplashActivity;

public class SplashToMainTask implements Runnable {

    public final SplashActivity activity;

    public SplashToMainTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity.context, MainActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

}
