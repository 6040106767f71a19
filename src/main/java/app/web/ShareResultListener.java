/*
 * Receives the ShareSDK result of a share started from MainActivity; every outcome, whether
 * complete, error or cancel, resets the activity's screenshotBusy to false.
 */
package app.web;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evmeto.dorteren.activity.MainActivity;

import java.util.HashMap;

public class ShareResultListener implements PlatformActionListener {

    public final MainActivity activity;

    public ShareResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        //分享成功时，弹出提示
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        activity.screenshotBusy = false;
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Errors and cancels show nothing to the user; they only reset the flag, the same as a
        // completed share.
        activity.screenshotBusy = false;
    }

    @Override
    public void onCancel(Platform platform, int i) {
        activity.screenshotBusy = false;
    }

}
