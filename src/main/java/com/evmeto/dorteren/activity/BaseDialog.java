package com.evmeto.dorteren.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmeto.dorteren.R;

/** A dialog of the given layout: text shows in its dialog_text view, and a click on a listed view goes to the listener. */
public class BaseDialog extends Dialog {
    public final String text;
    public final TextView titleView;
    public DialogListener listener;

    public BaseDialog(Context context, int layoutId, int[] clickIds, String text) {
        super(context);
        this.text = text;
        setContentView(layoutId);
        titleView = findViewById(R.id.dialog_text);
        if (titleView != null) titleView.setText(text);
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onDialogClick(BaseDialog.this, v);
                }
            });
        }
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public interface DialogListener {
        void onDialogClick(BaseDialog d, View v);
    }
}
