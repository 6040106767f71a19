/*
 * Dialog button listener that hands every click to MainActivity.checkCameraPermissions. It ignores
 * which button was pressed, so any dialog button can reuse it.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class CameraPermissionListener implements DialogButtonListener {

    public final MainActivity activity;

    public CameraPermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        MainActivity.checkCameraPermissions(activity);
    }

}
