/*
 * Dialog button listener that passes each click to MainActivity.checkCameraPermissions. The
 * clicked button is not read, so the same listener fits any dialog button.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class CameraPermissionAction implements DialogButtonListener {

    public final MainActivity activity;

    public CameraPermissionAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        MainActivity.checkCameraPermissions(activity);
    }

}
