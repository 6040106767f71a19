/*
 * Dialog button listener that passes each click to MainActivity.checkStoragePermission. The
 * clicked button is not read, so the same listener fits any dialog button.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class StoragePermissionAction implements DialogButtonListener {

    public final MainActivity activity;

    public StoragePermissionAction(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        MainActivity.checkStoragePermission(activity);
    }

}
