/*
 * Checks the clipboard for a 17-character VIN and offers it in a dialog. The first clipboard
 * item's text must match the VIN pattern, and must differ from the activity's pendingText. The
 * upper-cased text is then stored in pendingText. If the paste dialog is already up, its title is
 * swapped for the new text; otherwise a new dialog is built and shown. That dialog's query button
 * sends pendingText to the page.
 */
package app.dorteren.bridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.evmeto.dorteren.R;
import com.evmeto.dorteren.activity.BaseDialog;
import com.evmeto.dorteren.activity.MainActivity;

import java.util.regex.Pattern;

public class ClipboardVinCheckTask implements Runnable {
    public final MainActivity activity;

    @Override
    public void run() {
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Gets the clipboard data from the clipboard
        ClipData clip = manager.getPrimaryClip();
        // An empty or missing clip, or a first item with no text (such as a non-text item), ends
        // the check.
        if (clip != null && clip.getItemCount() > 0) {
            CharSequence text = clip.getItemAt(0).getText();
            if (text == null) return;
            if (text.toString().length() > 0) {
                // 17位VIN码: 不含I、O、Q, 且不能全为数字或全为字母
                boolean result = false;
                try {
                    // matches() needs the whole text to fit, so "ABC12345678901234" passes but the
                    // same text with a trailing space or newline fails. Any exception leaves
                    // result false.
                    result = Pattern.compile("^(?![0-9]+$)(?![a-hj-npr-zA-HJ-NPR-Z]+$)[a-hj-npr-zA-HJ-NPR-Z0-9]{17}").matcher(text.toString()).matches();
                } catch (Exception ignored) {
                }
                if (result) {
                    // Text already stored as pendingText stops here, so the same copy does not
                    // reopen or retitle the dialog.
                    if (text.toString().equals(activity.pendingText)) return;
                    if (activity.pendingText == text.toString()) return;
                    activity.pendingText = text.toString().toUpperCase();
                    // While the dialog is showing, only its title changes, so a second dialog is
                    // never stacked on the first.
                    if (activity.vinPasteShowing) {
                        if (activity.baseDialog.text == activity.pendingText) return;
                        activity.baseDialog.titleView.setText(activity.pendingText);
                    } else {
                        activity.baseDialog = new BaseDialog(activity, R.layout.vinpaste_dialog, new int[]{R.id.paste_cancenl, R.id.pastdialog_query}, activity.pendingText);
                        Log.d("dorteren", ("getFromClipboard text=" + activity.pendingText));
                        activity.baseDialog.show();
                        // vinPasteShowing stays true until a button is pressed. Both buttons
                        // dismiss the dialog first and then clear it.
                        activity.vinPasteShowing = true;
                        activity.baseDialog.setListener(new BaseDialog.DialogListener() {
                            @Override
                            public void onDialogClick(BaseDialog d, View v) {
                                // Both buttons clear vinPasteShowing after dismissing, so the next
                                // matching clipboard text opens a new dialog.
                                switch (v.getId()) {
                                    case R.id.paste_cancenl:
                                        activity.baseDialog.dismiss();
                                        activity.vinPasteShowing = false;
                                        break;
                                    case R.id.pastdialog_query:
                                        activity.baseDialog.dismiss();
                                        activity.vinPasteShowing = false;
                                        // The last argument is null, so no reply from the page is
                                        // handled.
                                        activity.webView.callHandler("functionGetVehicleByVinCode", activity.pendingText, null);
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    public ClipboardVinCheckTask(MainActivity activity) {
        this.activity = activity;
    }
}
