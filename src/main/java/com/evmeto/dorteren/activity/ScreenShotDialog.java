/*
 * Screenshot dialog on top of BaseDialog: the image path is also passed as the dialog text, and
 * the full picture is decoded into scs_image.
 */
package com.evmeto.dorteren.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.evmeto.dorteren.R;

/** The screenshot's share dialog: the picture at imagePath in scs_image, and the listed buttons. */
public class ScreenShotDialog extends BaseDialog {
    public ScreenShotDialog(Context context, int layoutId, int[] clickIds, String imagePath) {
        super(context, layoutId, clickIds, imagePath);
        ImageView picture = findViewById(R.id.scs_image);
        picture.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    /**
     * Wraps the listener so that clicks arrive with this dialog typed as ScreenShotDialog; because
     * BaseDialog holds one listener, this replaces any listener set earlier.
     */
    public void setListener(final ScreenShotListener listener) {
        setListener(new DialogListener() {
            @Override
            public void onDialogClick(BaseDialog d, View v) {
                listener.onClick(ScreenShotDialog.this, v);
            }
        });
    }

    public interface ScreenShotListener {
        void onClick(ScreenShotDialog screenShotDialog, View view);
    }
}
