/*
 * Dialog button listener that calls a() on whatever promptDialog MainActivity holds at click time,
 * not on a dialog captured at construction.
 */
package app.web;

import com.evmeto.dorteren.activity.MainActivity;

import dialog.DialogButton;
import dialog.DialogButtonListener;

public class DialogDismissListener implements DialogButtonListener {

    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogButton button) {
        activity.promptDialog.a();
    }

}
