/*
 * Click listener that closes the privacy screen by finishing PrivacyAc, without recording
 * acceptance or starting another screen.
 */
package app.web;

import android.view.View;

import com.evmeto.dorteren.activity.PrivacyAc;

public class FinishClickListener implements View.OnClickListener {

    public final PrivacyAc activity;

    public FinishClickListener(PrivacyAc activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
