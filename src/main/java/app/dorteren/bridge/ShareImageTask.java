package app.dorteren.bridge;

import android.graphics.Bitmap;

import com.evmeto.dorteren.activity.MainActivity.ShareImageLoader;
import com.mob.MobSDK;

public class ShareImageTask implements Runnable {
    public final ShareImageLoader activity;
    public final Bitmap bitmap;

    public ShareImageTask(ShareImageLoader activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.dialog.setImageData(bitmap);
        activity.dialog.show(MobSDK.getContext());
    }
}
