/*
 * Hosts the app's web page in a BridgeWebView and serves its JavaScript bridge with native
 * features: VIN and licence plate capture, WebView file chooser results, image saving and sharing,
 * phone dialing and WeChat login. Bridge handlers and listeners reach the instance methods through
 * the static helpers. A permission-guarded step either posts a delayed handler message whose
 * rationale dialog requests the permission, or requests it directly, and
 * onRequestPermissionsResult resumes the step by request code. Launched activities report to
 * onActivityResult, which pushes results into the page with callHandler or completes the pending
 * file callbacks, while flags such as vinScanMode, resultPending, pendingValue and screenshotBusy
 * carry state between these callbacks.
 */
package com.evmeto.dorteren.activity;

import app.dorteren.bridge.CallPhoneHandler;
import app.dorteren.bridge.ClipboardVinCheckTask;
import app.dorteren.bridge.ImageLoadListener;
import app.dorteren.bridge.ImageLongClickListener;
import app.dorteren.bridge.MainWebChromeClient;
import app.dorteren.bridge.PlateCancelAction;
import app.dorteren.bridge.PlateDialogHandler;
import app.dorteren.bridge.PlatePhotoAction;
import app.dorteren.bridge.PlatePictureAction;
import app.dorteren.bridge.ReloadClickListener;
import app.dorteren.bridge.ShareImageTask;
import app.dorteren.bridge.ShareMessageHandler;
import app.dorteren.bridge.VinCancelAction;
import app.dorteren.bridge.VinDialogHandler;
import app.dorteren.bridge.VinPasteHandler;
import app.dorteren.bridge.VinPhotoAction;
import app.dorteren.bridge.VinPictureAction;
import app.dorteren.bridge.VinScanAction;
import app.dorteren.bridge.WebSubmitBridge;
import app.dorteren.bridge.WechatLoginHandler;
import app.dorteren.bridge.WechatLogoutHandler;
import app.dorteren.capture.BaseScreenCapture;
import app.dorteren.capture.ScreenCapture;
import app.dorteren.model.ShareData;
import app.common.util.AppUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import b.a.a.b_2;
import b.a.a.d_2;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.etop.activity.CameraVinActivity;
import com.etop.activity.CropActivity;
import com.etop.activity.ScanVinActivity;
import com.etop.activity.VinRecogActivity;
import com.etop.vin.VINAPI;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.evmeto.dorteren.MyApplication;
import com.evmeto.dorteren.R;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import util.AssetCopier;

/**
 * Implements PlatformActionListener so that the login started in wechatLogin reports back to
 * onComplete, onError and onCancel below. The screenshot and web share flows set their own
 * anonymous listeners instead, so only the login lands here.
 */
public class MainActivity extends AppCompatActivity implements PlatformActionListener {
    /**
     * Preference key that loadAdImage removes when the ad endpoint answers with a false success
     * flag.
     */
    private static final String SP_AD_URL = "SP_AD_URL";
    /**
     * Preference key holding the previous launch time in milliseconds. onCreate compares it with
     * the current time and clears the WebView cache once the gap reaches two days.
     */
    private static final String SP_WEB_VIEW_LAST_UPDATE = "SP_WEB_VIEW_LAST_UPDATE";
    /**
     * Asset names of the OCR license and model files that onCreate copies with AssetCopier on
     * every creation, before onStart initializes the recognition engine.
     */
    private static final String VIN_FILE_NAME = "934ED2ED023710CCDAF1.lic";
    private static final String VIN_FILE_BIN = "nc_vin.bin";
    private static final String VIN_FILE_DIC = "nc_vin.dic";
    private static final String VIN_FILE_PARAM = "nc_vin.param";
    private static final String VIN_DETECT_FILE_BIN = "nc_vin_detect.bin";
    private static final String VIN_DETECT_FILE_PARAM = "nc_vin_detect.param";

    /**
     * Absolute path of the file the camera is told to write in takePhoto; the 105 branch of
     * onActivityResult decodes it and hands it to CropActivity.
     */
    public String imagePath;
    /**
     * Uri form of imagePath given to the camera as EXTRA_OUTPUT, a FileProvider content Uri from
     * API 24 and a file Uri before; on request 109 this Uri, not the returned intent, is delivered
     * to the file chooser.
     */
    public Uri imageUri;
    public BridgeWebView webView;
    public Context mContext;
    public AVLoadingIndicatorView avi;
    /**
     * Shows both the permission rationale prompts and the VIN and plate source menus built in the
     * handler; onKeyDown consults its c() before handling back.
     */
    public d_2 mPermissionDialog;
    /**
     * Holds the file chooser source menu from showVinSourceDialog, whose hook n clears the file
     * callbacks while resultPending is still true.
     */
    public d_2 sourceDialog;
    public d_2 imageMenuDialog;
    public RelativeLayout viewError;
    public TextView btnReload;
    /**
     * Downsampled result of the camera file decoded in the 105 branch of onActivityResult.
     */
    public Bitmap sampledBitmap;
    /**
     * Argument parked while a permission request is open: the dial string for request 110 or the
     * image data for 111, replayed from onRequestPermissionsResult when granted.
     */
    public String pendingValue;
    public String pendingText;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * exits.
     */
    public long lastBackPressTime;
    public BaseDialog baseDialog;
    /**
     * When true, onResume posts a ClipboardVinCheckTask 50 ms after resuming; onCreate starts it
     * and vinPasteShowing at false.
     */
    public Boolean vinPasteEnabled;
    public Boolean vinPasteShowing;
    /**
     * Pending WebView file chooser callbacks, array and single-Uri forms. deliverFileResult
     * completes them with a Uri and clearFileCallbacks with null, and both set them to null
     * afterwards so they are not invoked twice.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public ValueCallback<Uri> singleFilePathCallback;
    /**
     * Screen capture singleton set up in initScreenCapture; its listener opens the screenshot
     * share dialog.
     */
    public ScreenCapture screenCapture;
    /**
     * Set by handler message 19 (true) and 20 (false) before the source menu opens;
     * onActivityResult uses it to treat results from 101 and 1011 as a VIN code or as a licence
     * plate image.
     */
    public boolean vinScanMode = false;
    /**
     * Keeps at most one screenshot flow going: set when a capture opens the dialog, cleared when
     * the dialog is cancelled or a screenshot share completes, fails or is cancelled.
     */
    public boolean screenshotBusy = false;
    /**
     * True while the chooser source menu is open and nothing has been launched; methods that start
     * the gallery, the camera or a permission request set it false so the menu's hook leaves the
     * file callbacks for onActivityResult or onRequestPermissionsResult to complete.
     */
    public Boolean resultPending = true;

    /**
     * Created on the thread that builds the activity, so messages run on the main thread. It
     * dispatches on msg.what: 18 and 250 finish the activity, 19 and 20 open the VIN or plate
     * source menu, and 102, 104 and 210 show the permission rationale for that same code.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                //指定的时间后退出app
                case 18:
                    Log.d("XX", "========MSG_EXIT_APP========");
                    finish();
                    break;

                // vinScanMode is set before the menu appears, so whichever activity the chosen
                // action starts, its result is read as a VIN code.
                case 19:
                    vinScanMode = true;
                    // The cancel button wraps VinCancelAction; the three other buttons lead to
                    // picture recognition, camera capture and live scanning actions, each
                    // receiving this activity.
                    b_2 vinCancelButton = new b_2("取消", new VinCancelAction(MainActivity.this));
                    vinCancelButton.d = Color.parseColor("#0076ff");
                    mPermissionDialog.a("扫描或选取VIN码照片", true, vinCancelButton,
                            new b_2("图片识别", new VinPictureAction(MainActivity.this)),
                            new b_2("拍照", new VinPhotoAction(MainActivity.this)),
                            new b_2("扫描", new VinScanAction(MainActivity.this))

                    );
                    break;

                case 20:

                    // Plate mode offers picture recognition and camera capture only, with no live
                    // scan button.
                    vinScanMode = false;
                    b_2 plateCancelButton = new b_2("取消", new PlateCancelAction(MainActivity.this));

                    plateCancelButton.d = Color.parseColor("#0076ff");
                    mPermissionDialog.a("选取车牌照片", true, plateCancelButton,
                            new b_2("图片识别", new PlatePictureAction(MainActivity.this)),
                            new b_2("拍照", new PlatePhotoAction(MainActivity.this))
                    );
                    break;

                // These codes are posted with a 500 ms delay by the start...WithPermission
                // methods; the rationale then requests permissions under the same code, which
                // onRequestPermissionsResult matches to resume the step.
                case 102:
                case 104:
                case 210:
                    MainActivity.handlePermissionDialog(MainActivity.this, msg.what);
                    break;

                case 250://退出应用
                    finish();
                    break;
            }

            return false;
        }
    });


    /**
     * Builds the rationale prompt for a request code and, on confirm, requests permissions under
     * that same code. 210 asks for write storage only; 102 and 104 ask for camera and write
     * storage; any other code shows the camera text but requests nothing on confirm.
     */
    public final void showPermissionRationale(final int requestCode) {
        String msg = "";
        if (requestCode == 210) {
            msg = "识别需申请存储权限";
        } else {
            msg = "识别需申请相机及存储权限";
        }
        b_2 cancelButton = new b_2("取消", new b.a.a.c_2() {
            @Override
            public void a(b_2 dialog) {
                // Cancel calls mPermissionDialog.a() and requests no permission, so the flow that
                // posted the message stops here.
                mPermissionDialog.a();
            }
        });
        cancelButton.d = Color.parseColor("#0076ff");
        mPermissionDialog.a(msg, true, cancelButton,
                new b_2("确定", new b.a.a.c_2() {
                    @Override
                    public void a(b_2 dialog) {
                        if (requestCode == 210) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    210);
                        } else if (requestCode == 104) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    104);
                        } else if (requestCode == 102) {
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    102);
                        }
                    }
                }));
    }

    //region jsbridge callbacks

    public static void triggerRecognizePermission(MainActivity activity) {
        // Picture recognition entry: checks write storage before starting VinRecogActivity under
        // request 1011.
        activity.startRecogWithPermission();
    }

    /**
     * Static helpers like this one let the bridge handlers, actions and listeners that only hold a
     * MainActivity reference call its instance methods; each forwards its arguments unchanged.
     */
    public static void handlePermissionDialog(MainActivity activity, int what) {
        activity.showPermissionRationale(what);
    }

    public static void saveBitmapFor(MainActivity activity, Bitmap bitmap) {
        activity.saveBitmapToGallery(bitmap);
    }

    public static void dialPhoneFor(MainActivity activity, String value) {
        activity.dialPhoneWithPermission(value);
    }

    /**
     * platform is "1" for WeChat friends and anything else for Moments, as read by
     * shareScreenshot.
     */
    public static void shareScreenshotTo(MainActivity activity, String platform, String path) {
        activity.shareScreenshot(platform, path);
    }

    public static void startCameraFlow(MainActivity activity) {
        activity.startCameraWithPermission();
    }

    public static void shareWebFor(MainActivity activity, String json) {
        activity.shareWebContent(json);
    }

    public static void startScanFlow(MainActivity activity) {
        activity.startScanWithPermission();
    }

    /**
     * url may also be Base64 image data; shareImage tells the two apart with URLUtil.isValidUrl.
     */
    public static void shareImageFor(MainActivity activity, String url) {
        activity.shareImage(url);
    }

    public static void pickImageFlow(MainActivity activity) {
        activity.pickImageWithPermission();
    }

    public static void saveImageFor(MainActivity activity, String url) {
        activity.saveImageWithPermission(url);
    }

    public static void takePhotoFlow(MainActivity activity) {
        activity.takePhotoWithPermission();
    }
    //endregion

    private void attachJsBridgeHandlers() {
        // The bridge object is registered before loadUrl, so page scripts can reach it as
        // window.android once the page loads.
        webView.addJavascriptInterface(new WebSubmitBridge(webView), "android");

        // loadUrl returns at once and the page loads later, so the handlers registered next on
        // this same main thread are in place before page scripts run.
        webView.loadUrl("https://app.example/terminal/unity/index");

        // Each left-hand name is what the page passes to callHandler; every handler object
        // receives this activity so it can reach the public methods and static helpers.
        webView.registerHandler("showPLUIAlert", new PlateDialogHandler(this));
        webView.registerHandler("showUIAlert", new VinDialogHandler(this));
        webView.registerHandler("callTelPhone", new CallPhoneHandler(this));
        webView.registerHandler("shareMessage", new ShareMessageHandler(this));
        webView.registerHandler("showVinPaste", new VinPasteHandler(this));
        webView.registerHandler("deleteUserSuccess", new WechatLogoutHandler(this));
        webView.registerHandler("wxLoginForApp", new WechatLoginHandler(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));
        // Long presses anywhere on the WebView go to ImageLongClickListener, which also receives
        // this activity.
        webView.setOnLongClickListener(new ImageLongClickListener(this));
    }

    /**
     * Opens the share dialog for a captured screenshot path; only a non-empty path shows anything.
     * The id array names the cancel, WeChat friend and Moments buttons the listener below switches
     * on.
     */
    public final void showScreenshotDialog(final String imageUrl) {
        if (imageUrl.length() > 0) {
            final ScreenShotDialog dialog =
                    new ScreenShotDialog(this,
                            R.layout.screenshot_dialog,
                            new int[]{
                                    R.id.scdlog_cancel,
                                    R.id.scs_wxbtn,
                                    R.id.scs_pyqbtn
                            }, imageUrl);
            dialog.show();
            // The listener is set after show(). Cancel dismisses and clears screenshotBusy; the
            // share buttons leave the dialog open and the flag set until shareScreenshot's
            // listener reports an outcome.
            dialog.setListener(new ScreenShotDialog.ScreenShotListener() {
                @Override
                public void onClick(ScreenShotDialog screenShotDialog, View view) {
                    switch (view.getId()) {
                        case R.id.scdlog_cancel:
                            dialog.dismiss();
                            screenshotBusy = false;
                            break;
                        case R.id.scs_wxbtn:
                            // "1" selects the WeChat friend platform and "2" Moments in
                            // shareScreenshot.
                            shareScreenshotTo(MainActivity.this, "1", imageUrl);
                            break;
                        case R.id.scs_pyqbtn:
                            shareScreenshotTo(MainActivity.this, "2", imageUrl);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Gets the capture singleton for this application, initializes it and installs the listener.
     * Called from onStart when read storage permission is held and from request code 1 in
     * onRequestPermissionsResult.
     */
    public final void initScreenCapture() {
        screenCapture = (ScreenCapture) ScreenCapture.getInstance((MyApplication) getApplication());
        screenCapture.init();
        screenCapture.captureListener = new BaseScreenCapture.CaptureListener() {

            @Override
            public void onCapture(String imageUrl) {
                Log.e("dev", "capture: " + imageUrl);

                // A capture that arrives while a dialog or share is in progress is dropped, not
                // queued.
                if (screenshotBusy == false) {
                    screenshotBusy = true;
                    showScreenshotDialog(imageUrl);
                }
            }
        };

    }

    /**
     * Removes line feeds, e.g. "ab\ncd" becomes "abcd"; onComplete applies it to the encrypted
     * login string before sending it to the page.
     */
    public String stripNewlines(String input) {
        return input.replace("\n", "");
    }


    //region WechatLogin

    public final void wechatLogin() {
        // A still valid authorization is removed first, so each call requests authorization again.
        // Since this activity is the listener, the user info result arrives in onComplete below.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isAuthValid()) {
            wechat.removeAccount(true);
        }
        wechat.setPlatformActionListener(this);
        wechat.SSOSetting(false);
        wechat.showUser(null);
    }
    //endregion

    //region 其他操作
    public final void saveImage(String data) {
        // Takes a URL or Base64 image data. A URL is loaded by Glide as a bitmap and saved when
        // ready; anything else goes through decodeBase64Image, and a null bitmap shows the failure
        // toast. Null data does nothing.
        if (data != null) {
            if (URLUtil.isValidUrl(data)) {
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
                builder = builder.load(data);
                builder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // CustomTarget callbacks run on the main thread, so the save and its toast
                        // happen there.
                        saveBitmapFor(MainActivity.this, resource);
                    }

                    // The bitmap is not kept after saving, so there is nothing to release when
                    // Glide clears the target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            } else {
                Bitmap bm = decodeBase64Image(data);
                if (bm != null) {
                    saveBitmapToGallery(bm);
                } else {
                    Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the one-key share menu with an image. A URL is downloaded at original size with submit
     * and the listener hands the bitmap on; Base64 data is decoded and the menu shown at once. A
     * failed download or an undecodable string shows nothing.
     */
    public final void shareImage(String data) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("查个码分享");

        if (data != null) {
            if (URLUtil.isValidUrl(data)) {
                RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
                builder = builder.load(data);
                ShareImageLoader listener = new ShareImageLoader(oks) {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // this is the ShareImageLoader, so ShareImageTask reaches the share dialog
                        // it holds together with the bitmap, and the task runs on the UI thread.
                        runOnUiThread(new ShareImageTask(this, resource));
                        // Returning false lets Glide finish the request normally after the
                        // listener.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                };
                builder = builder.listener(listener);
                builder.submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } else {
                Bitmap bm = decodeBase64Image(data);
                if (bm != null) {
                    oks.setImageData(bm);
                    oks.show(MobSDK.getContext());
                }
            }
        }

    }

    /**
     * Parses the page's JSON into ShareData and opens the share menu with its title, text, image
     * and link, using titleUrl both as title link and as target URL.
     */
    public final void shareWebContent(String data) {
        if (data != null && data != "") {
            ShareData content = JSON.parseObject(data, ShareData.class);
            if (content != null) {
                final OnekeyShare oks = new OnekeyShare();
                oks.setTitle(content.title);
                oks.setTitleUrl(content.titleUrl);
                oks.setText(content.text);
                oks.setImageUrl(content.imageUrl);
                oks.setUrl(content.titleUrl);
                // The outcome goes back to the page through functionShareMessageResult: "1"
                // completed, "2" error, "3" cancelled.
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        webView.callHandler("functionShareMessageResult", "1", null);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        webView.callHandler("functionShareMessageResult", "2", null);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        webView.callHandler("functionShareMessageResult", "3", null);
                    }
                });
                oks.show(MobSDK.getContext());
            }
        }
    }

    /**
     * Only strings starting with "tel:" are used, e.g. "tel:123" opens the dialer view for that
     * number; any other string is ignored.
     */
    public final void dialPhone(String data) {
        if (data.startsWith("tel:")) {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
            startActivity(dialIntent);
        }
    }

    /**
     * Shares the screenshot file straight to one WeChat platform without the share menu. Every
     * outcome clears screenshotBusy so the next capture can open a dialog; success also shows a
     * toast.
     */
    public final void shareScreenshot(String platform, String imageUrl) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setText("截屏分享");
        sp.setTitle("截屏分享title");
        sp.setImagePath(imageUrl);
        sp.setContentType(Platform.SHARE_IMAGE);
        // "1" picks WeChat friends; every other value picks Moments.
        String shareType = platform == "1" ? Wechat.NAME : WechatMoments.NAME;
        Platform wechat = ShareSDK.getPlatform(shareType);

        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                screenshotBusy = false;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                screenshotBusy = false;
            }

            @Override
            public void onCancel(Platform platform, int i) {
                screenshotBusy = false;
            }
        });
        wechat.share(sp);
    }

    /**
     * Acts only on the user-info result of the WeChat login started in wechatLogin; other
     * platforms and actions fall through.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        if (platform == ShareSDK.getPlatform(Wechat.NAME) && i == Platform.ACTION_USER_INFOR) {
            // Joins user id and refresh token with ",,", e.g. id "u1" and token "t1" give
            // "u1,,t1", which is then encrypted and sent to the page as getWxOpenId.
            String userInfo = platform.getDb().getUserId() + ",," + platform.getDb().get("refresh_token");
            String encrypted = null;
            try {
                encrypted = AppUtils.encrypt(userInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String openId = stripNewlines(encrypted);
            // Posted through the main-thread handler so the WebView call runs on that thread
            // whatever thread delivered this callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.callHandler("getWxOpenId", openId, null);
                }
            });
        }
    }

    /**
     * Login errors and cancellations are ignored; the page receives no getWxOpenId call in those
     * cases.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    //endregion

    public void loadAdImage() {
        // Requests the ad image address only when the active network is connected. A true success
        // flag with a valid URL preloads the image into Glide's disk cache; a false flag removes
        // SP_AD_URL.
        ConnectivityManager manager = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        if (manager == null) {
            networkInfo = null;
        } else {
            networkInfo = manager.getActiveNetworkInfo();
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            // The builder's URL field is set here and the query parameters held in its map are
            // merged into it below.
            a.i.a.a.b.c_2 builder = new a.i.a.a.b.a_2();
            builder.a_5 = "http://ad.example/terminal/unity/getAdImg";
            // 将请求参数拼接到url上
            Map<String, String> params = builder.d;
            if (params != null) {
                String url = builder.a_5;
                // An empty parameter map leaves the URL as is; e.g. a map {k=v} turns "path" into
                // "path?k=v".
                if (url != null && !params.isEmpty()) {
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    for (String key : params.keySet()) {
                        uriBuilder.appendQueryParameter(key, params.get(key));
                    }
                    url = uriBuilder.build().toString();
                }
                builder.a_5 = url;
            }
            a.i.a.a.d.b_2 request = new a.i.a.a.d.b_2(builder.a_5, builder.b, builder.d, builder.c, builder.e);
            a.i.a.a.d.e call = new a.i.a.a.d.e(request);
            call.f = 2 * 1000L;
            call.a(new AdImageLoader() {
                @Override
                public void a(Object response, int id) {
                    String body = (String) response;
                    // The response is read as the body string; an empty body does nothing.
                    if (!AppUtils.isEmpty(body)) {
                        JSONObject json = JSON.parseObject(body);
                        if (json.getBoolean("success")) {
                            String data = json.getString("data");

                            if (!AppUtils.isEmpty(data) && URLUtil.isValidUrl(data)) {
                                RequestBuilder<Drawable> request = Glide.with(mContext)
                                        .load(data)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                                request = request.listener(new ImageLoadListener(this, data));
                                // preload only fetches the image into the cache without showing
                                // it; ImageLoadListener receives the URL along with the load's
                                // outcome.
                                request.preload();

                            }
                        } else {
                            SPUtils.getInstance().remove(SP_AD_URL);
                        }
                    }
                }

                // Request failures are ignored, so the ad stays as it was.
                @Override
                public void a(Call call, Exception e, int id) {

                }
            });
        }
    }

    /**
     * Opens the file chooser source menu with gallery and camera choices, both permission-checked.
     * resultPending is reset to true first, so the hook on sourceDialog.n clears the callbacks
     * with null only when no picker, camera or permission request was started.
     */
    public final void showVinSourceDialog() {
        resultPending = true;
        sourceDialog.n = new b.a.a.f() {

            @Override
            public void a() {
                if (resultPending) {
                    clearFileCallbacks();
                }
            }
        };

        b_2 cancelButton =
                new b_2("取消",
                        new b.a.a.c_2() {
                            @Override
                            public void a(b_2 btn) {
                                sourceDialog.a();
                            }
                        });
        cancelButton.d = Color.parseColor("#0076ff");
        sourceDialog.a("拍摄或选取VIN码照片", true, cancelButton,
                new b_2("图片识别",
                        new b.a.a.c_2() {
                            @Override
                            public void a(b_2 btn) {
                                pickImageFlow(MainActivity.this);
                            }
                        }),
                new b_2("拍照",
                        new b.a.a.c_2() {
                            @Override
                            public void a(b_2 btn) {
                                takePhotoFlow(MainActivity.this);
                            }
                        })
        );
    }

    //region OnCreate等生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order: orientation and layout, OCR assets, dialogs and views, WebView cache and
        // settings, then bridge handlers and the start page, the ad preload and the policy
        // consent.
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        setContentView(R.layout.activity_main);
        vinPasteEnabled = false;
        vinPasteShowing = false;

        mContext = this;

        //OCR授权及识别模型文件
        AssetCopier.copyAsset(this, VIN_FILE_NAME);
        AssetCopier.copyAsset(this, VIN_FILE_BIN);
        AssetCopier.copyAsset(this, VIN_FILE_DIC);
        AssetCopier.copyAsset(this, VIN_FILE_PARAM);
        AssetCopier.copyAsset(this, VIN_DETECT_FILE_BIN);
        AssetCopier.copyAsset(this, VIN_DETECT_FILE_PARAM);

        mPermissionDialog = new d_2(this);
        sourceDialog = new d_2(this);
        imageMenuDialog = new d_2(this);
        avi = findViewById(R.id.indicatorview);
        viewError = findViewById(R.id.main_rl_error);
        btnReload = findViewById(R.id.main_tv_reload);
        avi.show();

        btnReload.setOnClickListener(new ReloadClickListener(this));

        webView = findViewById(R.id.webview);
        // Whole days since the previous launch; the first launch uses the current time as default
        // and gets 0. E.g. a gap of 3.5 days is 302400000 ms, divided by 86400000 that is 3, so
        // the cache is cleared. The stored time is replaced on every launch.
        long currentTimeMillis = System.currentTimeMillis();
        long diffDays =
                (currentTimeMillis -
                        SPUtils.getInstance().getLong(SP_WEB_VIEW_LAST_UPDATE, currentTimeMillis)
                ) / (24 * 60 * 60 * 1000);
        SPUtils.getInstance().put(SP_WEB_VIEW_LAST_UPDATE, currentTimeMillis);
        // abs also covers a stored time later than now, e.g. after a clock change, which gives a
        // negative day count.
        if (Math.abs((int) diffDays) >= 2) {
            webView.clearCache(true);
        }
        WebSettings webSettings = webView.getSettings();
        Context context = getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetConnect = false;
        if (manager != null) {
            // Any connected network counts. With none the WebView prefers cached content;
            // otherwise it follows the normal cache rules.
            NetworkInfo[] infos = manager.getAllNetworkInfo();

            if (infos != null && infos.length > 0) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        isNetConnect = true;
                        break;
                    }
                }
            }
        }
        // 根据网络情况设置cache的策略
        if (!isNetConnect) {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        // The page and the server see this suffix in the user agent of every WebView request.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";DorterenApp_Android");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//允许HTTPS页面加载HTTP图片等资源
        }
        webSettings.setBlockNetworkImage(false);//加载图片
        // Handlers are attached and the start page loaded only after all settings above, so the
        // first load already uses them.
        attachJsBridgeHandlers();

        loadAdImage();

        // Reports privacy policy consent to MobSDK as granted on every creation.
        submitPrivatePolicyGrantResult();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Initializes the OCR engine on every start. The code treats 0 as success and then sets
        // recognition parameter 0; any other value appears as the error code in a long toast.
        VINAPI vinapi = VINAPI.b();
        int ret = vinapi.a(this);
        Log.e("initKernalCode", "" + ret);
        if (ret == 0) {
            vinapi.VinSetRecogParam(0);
        } else {
            Toast.makeText(this, "OCR初始化核心失败,错误码:" + ret, Toast.LENGTH_LONG).show();
        }


        // From API 23, screen capture is set up only when read storage permission is held; without
        // it onStart returns early and no screenshot dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        initScreenCapture();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels the one-hour finish posted in onPause, so a return in time keeps the activity.
        this.handler.removeMessages(18);

        // ClipboardVinCheckTask runs 50 ms after resuming, only while vinPasteEnabled is true.
        if (vinPasteEnabled) {
            handler.postDelayed(new ClipboardVinCheckTask(this), 50);
        }
    }

    /**
     * Posts the same ClipboardVinCheckTask as onResume, with any delay the caller chooses.
     */
    public final void scheduleResumeCheck(long delayMillis) {
        handler.postDelayed(new ClipboardVinCheckTask(this), delayMillis);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Resumes the step that asked for permission, matched by request code. Only the first
        // grant result is checked, so a camera plus storage request goes on when camera alone is
        // granted. An empty permissions array, which the platform returns when the request is
        // interrupted, is treated as granted.
        switch (requestCode) {
            case 1:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScreenCapture();
                }
                break;

            case 210:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVinRecogActivity();
                } else {
                    Toast.makeText(this, "请允许权限。如果不允许，您将无法识别", Toast.LENGTH_SHORT).show();
                }
                break;

            // Dialing replays the string parked in pendingValue by dialPhoneWithPermission.
            case 110:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingValue != null) {
                        dialPhone(pendingValue);
                    }
                } else {
                    String tip = "请开启拨号权限。如果不允许，您将无法拨号";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                }
                break;

            // For 106 and 108 a denial also clears the file callbacks, so the page's chooser
            // receives null instead of waiting.
            case 106:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    String tip = "请允许权限。如果不允许，您将无法识别";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                    clearFileCallbacks();
                }
                break;

            // Saving replays the data parked in pendingValue by saveImageWithPermission.
            case 111:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingValue != null) {
                        saveImage(pendingValue);
                    }
                } else {
                    String tip = "请开启读写权限。如果不允许，您将无法保存图片";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                }
                break;

            case 108:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    String tip = "请允许权限。如果不允许，您将无法识别";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                    clearFileCallbacks();
                }
                break;

            case 104:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraVin();
                } else {
                    String tip = "请允许权限。如果不允许，您将无法拍照";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                }
                break;

            case 102:
                if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVinScan();
                } else {
                    String tip = "请允许权限再识别";
                    Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 1 * 60 * 60 * 1000 is 3600000 ms; onResume removes message 18 again, so only an hour spent
     * away finishes the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        handler.sendEmptyMessageDelayed(18, 1 * 60 * 60 * 1000);//一小时后退出
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    //endregion

    //region 拍照相关
    public final void takePhoto() {
        // Starts the system camera writing to a file in external storage named by local time as
        // yyyyMMdd-HHmmss.png, only when storage is mounted and a camera app resolves. The result
        // arrives as request 109, which hands imageUri to the file chooser.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (openCameraIntent.resolveActivity(getPackageManager()) != null) {
                String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
                String imageFileName = timeStamp + ".png";
                File image = new File(Environment.getExternalStorageDirectory(), imageFileName);
                imagePath = image.getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 a file Uri passed to another app raises an exposure error, so
                    // the file goes through the app's FileProvider authority.
                    imageUri = FileProvider.getUriForFile(this, "com.evmeto.dorteren.fileProvider", image);
                } else {
                    imageUri = Uri.fromFile(image);
                }
                // Cleared before launch so the source menu's hook keeps the file callbacks for the
                // 109 result.
                resultPending = false;
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(openCameraIntent, 109);
            }
        } else {
            Toast.makeText(this, "sdcard不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs write storage, camera and read storage from API 23. If any is missing, message 104
     * brings up the rationale after 500 ms; otherwise CameraVinActivity starts at once. Before API
     * 23 it starts directly.
     */
    public final void startCameraWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {

                handler.sendEmptyMessageDelayed(104, 500);
            } else {

                startCameraVin();
            }
        } else {

            startCameraVin();
        }
    }

    /**
     * Request 101 is shared with ScanVinActivity; onActivityResult tells VIN from plate results by
     * vinScanMode, not by which activity answered.
     */
    public final void startCameraVin() {
        Intent intent = new Intent(this, CameraVinActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Same pattern as the camera flow with camera and write storage, going through message 102.
     */
    public final void startScanWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            ) {

                handler.sendEmptyMessageDelayed(102, 500);
            } else {

                startVinScan();
            }
        } else {

            startVinScan();
        }
    }

    /**
     * The scanner answers as request 101 with the same extras as CameraVinActivity.
     */
    public final void startVinScan() {

        Intent intent = new Intent(this, ScanVinActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Needs only write storage from API 23; a missing grant goes through message 210 and its
     * rationale.
     */
    public final void startRecogWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {

                handler.sendEmptyMessageDelayed(210, 500);
            } else {

                startVinRecogActivity();
            }
        } else {

            startVinRecogActivity();
        }
    }

    /**
     * Request 1011 is shared with CropActivity; both answer with vinResult, recogCode and
     * vinAreaPath.
     */
    public final void startVinRecogActivity() {

        Intent intent = new Intent(this, VinRecogActivity.class);
        startActivityForResult(intent, 1011);
    }

    //endregion

    //region 图片保存与选择
    public final void clearFileCallbacks() {
        // Cancels pending chooser requests by handing null to whichever callback is set and
        // dropping it; with none pending nothing happens.
        if (singleFilePathCallback != null) {
            singleFilePathCallback.onReceiveValue(null);
            singleFilePathCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Opens the gallery, asking first for write storage under 106 when it is missing from API 23.
     */
    public final void pickImageWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Cleared so the source menu's hook does not cancel the callbacks while the
                // permission request is open; onRequestPermissionsResult then opens the gallery or
                // clears them.
                resultPending = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        106);
                return;
            }
        }
        pickImageFromGallery();
    }

    /**
     * Picker for any image type; its result comes back as request 107 with the chosen content Uri
     * in the intent data.
     */
    public final void pickImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            // 关闭选择框时不清空文件回调
            resultPending = false;
            startActivityForResult(pickIntent, 107);
        }
    }

    /**
     * Checks three permissions from API 23 and, if any is missing, requests camera and write
     * storage under 108; otherwise it calls takePhoto at once.
     */
    public final void takePhotoWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                // Read storage is checked above but not requested here.
                String[] permission = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                resultPending = false;
                ActivityCompat.requestPermissions(MainActivity.this, permission, 108);
            } else {
                takePhoto();
            }
        } else {
            takePhoto();
        }
    }

    /**
     * Parks the data in pendingValue while asking for write storage under 111, so saveImage runs
     * with it once granted.
     */
    public final void saveImageWithPermission(String data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingValue = data;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        111);
                return;
            }
        }
        saveImage(data);
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 under a random UUID name in the app's external
     * Pictures directory, then asks the media scanner to index it. Any exception, e.g. an
     * unavailable directory, shows the failure toast instead of the success one.
     */
    public final void saveBitmapToGallery(Bitmap bitmap) {

        String fileName = UUID.randomUUID() + ".jpg";

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            // compress返回true表示图片已写入fileOutputStream
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                // 将缓冲区数据写入文件
                fileOutputStream.flush();
            }
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{
                    "image/jpeg"}, null);

            fileOutputStream.close();
            Toast.makeText(mContext, "图片保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Completes whichever chooser callback is pending: the single form gets the Uri itself, the
     * array form a one-element array. Both are then set to null so a later result cannot reach
     * them.
     */
    public final void deliverFileResult(Uri outUri) {
        if (singleFilePathCallback != null) {
            singleFilePathCallback.onReceiveValue(outUri);
            singleFilePathCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(new Uri[]{outUri});
            filePathCallback = null;
        }
    }
    //endregion

    //region 回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Routes by request code: 101 scanner or camera VIN, 105 camera photo to crop, 1011 crop
        // or picture recognition, 107 gallery pick and 109 camera photo for the file chooser.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101)//扫描
        {
            if (data == null) {
                return;
            }

            // recogCode defaults to -1 when the extra is absent, which counts as a failed
            // recognition below.
            String vin = data.getStringExtra("vinResult");
            int recogCode = data.getIntExtra("recogCode", -1);
            String thumbPath = data.getStringExtra("vinThumbPath");
            String areaPath = data.getStringExtra("vinAreaPath");

            if (vinScanMode) {
                // recogCode 0 counts as success; the page receives the VIN text first and then the
                // area image as Base64.
                if (recogCode == 0) {

                    final String base64Pic = AppUtils.encodeImageToBase64(areaPath);
                    this.webView.callHandler("functionVinCodeResult", vin, null);
                    this.webView.callHandler("functionVinCodeImgResult", base64Pic, null);
                } else {
                    AppUtils.showToast(getApplicationContext(), "识别失败");
                }

            } else {
                // Plate mode sends the area image if its path is non-empty, else the thumbnail,
                // else shows a toast asking for the full plate.
                if (areaPath.length() > 0) {

                    final String base64Pic = AppUtils.encodeImageToBase64(areaPath);
                    this.webView.callHandler("functionLicensePlateImgResult", base64Pic, null);
                } else if (thumbPath.length() > 0) {

                    final String base64Pic = AppUtils.encodeImageToBase64(thumbPath);
                    this.webView.callHandler("functionLicensePlateImgResult", base64Pic, null);
                } else {
                    AppUtils.showToast(getApplicationContext(), "未识别到车牌，请拍摄完整车牌");
                }

            }
        } else if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                if (imageUri != null) {
                    // 按比例采样，限制最长边约1000像素

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; //只读边,不读内容
                    BitmapFactory.decodeFile(imagePath, options);
                    options.inJustDecodeBounds = false;
                    // E.g. 4000x3000 gives 4000/1000 = 4 and a quarter-size decode, while 1500x800
                    // gives 1500/1000 = 1 and a full-size decode, because integer division rounds
                    // down.
                    int h = options.outHeight;
                    int w = options.outWidth;
                    int inSampleSize = 1;
                    if (h > 1000 || w > 1000) {
                        if (h > w) {
                            inSampleSize = h / 1000;
                        } else {
                            inSampleSize = w / 1000;
                        }
                    }
                    // Keeps the factor at least 1 whatever the bounds decode produced.
                    if (inSampleSize < 1) {
                        inSampleSize = 1;
                    }
                    options.inSampleSize = inSampleSize;
                    sampledBitmap = BitmapFactory.decodeFile(imagePath, options);

                }
                if (sampledBitmap == null) {
                    Toast.makeText(getApplicationContext(), "找不到图片", Toast.LENGTH_SHORT).show();

                }
                //进入裁剪图片界面
                Intent intent = new Intent(MainActivity.this, CropActivity.class);
                // The crop answers as request 1011; the cropper opens even after the missing image
                // toast.
                intent.putExtra("imgpath", imagePath);
                startActivityForResult(intent, 1011);
            }
        } else if (requestCode == 1011)//裁剪或识别完成
        {
            // A result without data returns without telling the page anything.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                String vin = data.getStringExtra("vinResult");
                int recogCode = data.getIntExtra("recogCode", -1);
                String areaPath = data.getStringExtra("vinAreaPath");

                if (vinScanMode) {
                    if (recogCode == 0) {
                        final String base64Pic = AppUtils.encodeImageToBase64(areaPath);
                        this.webView.callHandler("functionVinCodeResult", vin, null);
                        this.webView.callHandler("functionVinCodeImgResult", base64Pic, null);

                    } else {
                        AppUtils.showToast(getApplicationContext(), "识别失败");
                    }
                } else {
                    // Plate mode does not check recogCode and sends the area image as it is.
                    final String base64Pic = AppUtils.encodeImageToBase64(areaPath);
                    this.webView.callHandler("functionLicensePlateImgResult", base64Pic, null);
                }
            }
        } else if (requestCode == 107) {
            // Gallery result: the picked content Uri goes to the chooser; cancellation or missing
            // data cancels the callbacks.
            if (data != null && resultCode == RESULT_OK) deliverFileResult(data.getData());
            else clearFileCallbacks();
        } else if (requestCode == 109) {
            // Camera result for the chooser: the camera writes to the Uri prepared in takePhoto,
            // so that Uri is delivered rather than the returned intent.
            if (imageUri != null && resultCode == RESULT_OK) deliverFileResult(imageUri);
            else clearFileCallbacks();
        }

    }
    //endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed. It acts only when both dialogs' c() calls return true: it goes
        // back in web history if possible, otherwise the first press shows a hint and a second
        // within 2000 ms ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mPermissionDialog.c() && sourceDialog.c()) {
                if (webView.canGoBack()) {

                    webView.goBack();
                } else {

                    // E.g. presses at 0 ms and 1500 ms exit; at 0 ms and 2500 ms the second one
                    // only shows the hint again and restarts the window.
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {

                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = System.currentTimeMillis();

                    } else {
                        // System.exit ends the whole process rather than just finishing this
                        // activity.
                        System.exit(0);
                    }
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //region Mob隐私政策
    private void submitPrivatePolicyGrantResult() {
        // Consent is submitted as true every time; both outcomes are only logged.
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {
                Log.e("111", "onComplete: MobSuc");
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("222", "onComplete: Mobfal");
            }


        });
    }
    //endregion

    public final void dialPhoneWithPermission(String dialString) {
        // Needs CALL_PHONE from API 23; without it the string waits in pendingValue under request
        // 110, and dialPhone runs from onRequestPermissionsResult once granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                pendingValue = dialString;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 110);
                return;
            }
        }
        dialPhone(dialString);
    }

    /** The ad list's HTTP callback in loadAdImage. */
    public abstract class AdImageLoader extends a.i.a.a.c.b_2 {
    }

    /** The image download's listener in shareImage; dialog is the one-key share that gets the picture. */
    public abstract class ShareImageLoader implements RequestListener<Bitmap> {
        /**
         * ShareImageTask receives the whole loader and reaches the one-key share through this
         * field.
         */
        public final OnekeyShare dialog;

        public ShareImageLoader(OnekeyShare dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * Decodes raw Base64 or a data URI into a bitmap; BitmapFactory returns null for bytes it
     * cannot read as an image, which saveImage turns into a failure toast and shareImage into no
     * share.
     */
    public final Bitmap decodeBase64Image(String imageData) {
        // With a comma only the second split part is decoded, e.g. "data:image/png;base64,XYZ"
        // decodes "XYZ"; text without a comma is decoded whole.
        String encoded = imageData.contains(",")
                ? imageData.split(",")[1]
                : imageData;

        final byte[] decodedString = Base64.decode(encoded, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
