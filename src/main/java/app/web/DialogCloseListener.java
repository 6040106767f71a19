/*
 * Dialog button listener that calls a() on MainActivity's promptDialog as held at click time; the
 * clicked button itself is never read.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class DialogCloseListener implements DialogButtonListener {

    public final MainActivity activity;

    public DialogCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        activity.promptDialog.a();
    }

}
