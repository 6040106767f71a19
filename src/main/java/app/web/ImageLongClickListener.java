/*
 * Long-press handler for images in the main web view. For an image hit whose extra is not a valid
 * URL, or is a URL containing collection, it opens a tip dialog with cancel, share and save
 * buttons. Sharing downloads remote images through an image request whose ShareImageLoadListener
 * receives the prepared OnekeyShare, while non-URL data goes through decodeBase64 and is shared at
 * once. Saving asks for storage permission where needed before calling saveImage.
 */
package app.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.evmeto.dorteren.activity.MainActivity;
import com.mob.MobSDK;

import dialog.DialogButton;
import dialog.DialogButtonListener;
import executor.CallbackExecutors;

public class ImageLongClickListener implements View.OnLongClickListener {

    public final MainActivity activity;

    public ImageLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult hitTestResult = activity.webView.getHitTestResult();
        // Links, text and other hit types fall through to false, so the view's default long-press
        // handling still runs.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            String extra = hitTestResult.getExtra();
            if (extra == null || extra.isEmpty())
                return false;
            // A valid URL opens the dialog only if it contains collection: a path ending in
            // /collection/a.png does, while /other/a.png returns false. A string that is not a
            // valid URL always opens it.
            if (!URLUtil.isValidUrl(extra) ||
                    (URLUtil.isValidUrl(extra) && extra.contains("collection"))
            ) {
                DialogButton cancelButton = new DialogButton("取消", new DialogButtonListener() {
                    @Override
                    public void onClick(DialogButton button) {
                        activity.tipDialog.a();
                    }
                });
                cancelButton.color = Color.parseColor("#0076ff");
                activity.tipDialog.c(
                        "提示",
                        true,
                        cancelButton,
                        new DialogButton("分享图片", new DialogButtonListener() {
                            @Override
                            public void onClick(DialogButton button) {
                                // extra is effectively final, which is what lets the anonymous
                                // listeners read it.
                                String url = extra;
                                    OnekeyShare oks = new OnekeyShare();
                                    oks.disableSSOWhenAuthorize();
                                    oks.setTitle("查个码分享");
                                    if (url != null) {
                                        if (URLUtil.isValidUrl(url)) {
                                            // 网络图片先下载，再交给分享
                                            com.bumptech.glide.e_2 requestBuilder;
                                            requestBuilder = com.bumptech.glide.b_2.e(activity).a();
                                            requestBuilder.F = url;
                                            requestBuilder.H = true;
                                            requestBuilder.G = null;
                                            requestBuilder.p(new ShareImageLoadListener(activity, oks));
                                            com.bumptech.glide.request.b_2 target = new com.bumptech.glide.request.b_2<>(Integer.MIN_VALUE,
                                                    Integer.MIN_VALUE);
                                            requestBuilder.s(target, target, requestBuilder, CallbackExecutors.DEFAULT);
                                        } else {
                                            // Anything that is not a valid URL is treated as
                                            // encoded image data; if decodeBase64 returns null, no
                                            // share panel appears.
                                            Bitmap bitmap = activity.decodeBase64(url);
                                            if (bitmap != null) {
                                                oks.setImageData(bitmap);
                                                oks.show(MobSDK.getContext());
                                            }
                                        }
                                    }
                            }
                        }),
                        new DialogButton("保存图片", new DialogButtonListener() {
                            @Override
                            public void onClick(DialogButton button) {
                            String url = extra;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                            PackageManager.PERMISSION_GRANTED) {
                                        // Without the permission the URL waits in pendingPath
                                        // while the request is made. CallPhoneHandler writes the
                                        // same field, so whichever runs last overwrites it.
                                        activity.pendingPath = url;
                                        ActivityCompat.requestPermissions(activity,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                111);
                                    } else {
                                        activity.saveImage(url);
                                    }
                                } else {
                                    // Before Android 6.0 storage permission is granted at install,
                                    // so the image is saved directly.
                                    activity.saveImage(url);
                                }
                            }
                        })
                );
                // Returning true consumes the long press, so the web view does not also run its
                // own handling.
                return true;
            }
        }
        return false;
    }

}
