/*
 * Runnable that puts a bitmap into the loader's share dialog and then shows that dialog with
 * MobSDK's context.
 */
package app.dorteren.bridge;

import android.graphics.Bitmap;

import com.evmeto.dorteren.activity.MainActivity.ShareImageLoader;
import com.mob.MobSDK;

public class ShareImageTask implements Runnable {
    public final ShareImageLoader loader;
    public final Bitmap bitmap;

    public ShareImageTask(ShareImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.dialog.setImageData(bitmap);
        // The image is set before show so the dialog opens with the bitmap.
        loader.dialog.show(MobSDK.getContext());
    }
}
