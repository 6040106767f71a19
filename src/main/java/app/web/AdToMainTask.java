/*
 * Runnable that starts MainActivity from the ad activity's context and then finishes AdActivity,
 * so pressing back does not return to the ad.
 */
package app.web;

import android.content.Intent;

import com.evmeto.dorteren.activity.AdActivity;
import com.evmeto.dorteren.activity.MainActivity;

public class AdToMainTask implements Runnable {

    public final AdActivity activity;

    public AdToMainTask(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity.context, MainActivity.class);
        activity.startActivity(i);
        activity.finish();
    }

}
