/*
 * Dialog button listener that sets jsJcFlag and plateMode to true before calling
 * checkScanPermissions, so both flags are already set when the permission check runs.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class EnableAndRefreshListener implements DialogButtonListener {

    public final MainActivity activity;

    public EnableAndRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        activity.jsJcFlag = true;
        activity.plateMode = true;
        MainActivity.checkScanPermissions(activity);
    }

}
