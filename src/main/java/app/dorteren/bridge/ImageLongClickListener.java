/*
 * On a long press over an image in the activity's WebView, opens the activity's imageMenuDialog
 * with cancel, share and save entries. Share and save hand the image's hit-test extra to
 * MainActivity's static helpers. Any other hit type, an empty extra, or a valid URL without
 * "collection" returns false and leaves the press unhandled.
 */
package app.dorteren.bridge;

import android.graphics.Color;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class ImageLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public ImageLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = activity.webView.getHitTestResult();
        int type = result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            String extra = result.getExtra();
            if (extra == null || extra.isEmpty()) return false;
            // For example, a valid URL containing "collection" still gets the menu, while any
            // other valid URL does not.
            if (URLUtil.isValidUrl(extra) && !extra.contains("collection")) return false;
            b_2 cancelAction = new b_2("取消", new c_2() {
                @Override
                public void a(b_2 item) {
                    // Cancel only calls a() on the dialog and performs no image action.
                    activity.imageMenuDialog.a();
                }
            });
            cancelAction.d = Color.parseColor("#0076ff");
            b_2 shareAction = new b_2("分享图片", new c_2() {
                @Override
                public void a(b_2 item) {
                    MainActivity.shareImageFor(activity, extra);
                }
            });
            b_2[] actions = new b_2[]{cancelAction, shareAction, new b_2("保存图片", new c_2() {
                @Override
                public void a(b_2 item) {
                    MainActivity.saveImageFor(activity, extra);
                }
            })};
            // The entries are listed in the order cancel, share, save, under the title "提示".
            activity.imageMenuDialog.a("提示", true, actions);

            // Returning true consumes the long press once the menu is shown.
            return true;
        }
        return false;
    }
}
