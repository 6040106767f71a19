/*
 * Dialog button listener that calls a() on MainActivity's promptDialog, reading the field when
 * clicked so it acts on the dialog held at that moment.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class DialogCancelListener implements DialogButtonListener {

    public final MainActivity activity;

    public DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        activity.promptDialog.a();
    }

}
