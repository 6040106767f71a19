/*
 * Stand-in for the action-sheet dialog library (not served): a real dialog with a title and a row
 * per button. a(title, cancelable, buttons...) shows it, a() dismisses it, c() is true while it is
 * not showing. A button press runs its listener, then closes the sheet; n hears every close.
 */
package b.a.a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d_2 {
    public final Context context;
    public f n;
    public Dialog dialog;

    public d_2(Context context) {
        this.context = context;
    }

    public void a(String title, boolean cancelable, b_2... buttons) {
        a();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.addView(row(title));
        for (final b_2 button : buttons) {
            TextView row = row(button.text);
            if (button.d != 0) row.setTextColor(button.d);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (button.listener != null) button.listener.a(button);
                    a();
                }
            });
            sheet.addView(row);
        }
        final Dialog shown = new Dialog(context);
        shown.setContentView(sheet);
        shown.setCancelable(cancelable);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) dialog = null;
                if (n != null) n.a();
            }
        });
        dialog = shown;
        shown.show();
    }

    public void a() {
        if (dialog != null) dialog.dismiss();
    }

    public boolean c() {
        return dialog == null || !dialog.isShowing();
    }

    private TextView row(String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setPadding(48, 36, 48, 36);
        return row;
    }
}
