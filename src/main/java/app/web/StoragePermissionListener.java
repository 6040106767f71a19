/*
 * Dialog button listener that hands every click to MainActivity.checkStoragePermission. It ignores
 * which button was pressed, so any dialog button can reuse it.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class StoragePermissionListener implements DialogButtonListener {

    public final MainActivity activity;

    public StoragePermissionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        MainActivity.checkStoragePermission(activity);
    }

}
