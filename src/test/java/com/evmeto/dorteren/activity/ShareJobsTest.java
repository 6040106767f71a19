/*
 * Runs MainActivity under Robolectric through its sharing features: WeChat sign-in, shares the
 * page asks for, the long-press image menu, screenshot offers and the ad-picture prefetch. Each
 * test starts the activity, feeds it page messages or simulated system events, and checks the
 * shares recorded in ShareSDK.shared, the dialogs and toasts shown, and the replies
 * received(activity) reports. clear() empties the share record and the WeChat account and builds a
 * small red PNG before every test. stop() shuts down any server from serve() and clears the system
 * properties the tests set, so hosts and accounts do not carry over into the next test.
 */
package com.evmeto.dorteren.activity;

import static com.evmeto.dorteren.Page.idle;
import static com.evmeto.dorteren.Page.received;
import static com.evmeto.dorteren.Page.send;
import static com.evmeto.dorteren.Page.start;
import static com.evmeto.dorteren.Page.tap;
import static com.evmeto.dorteren.Page.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import app.common.util.AppUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.blankj.utilcode.util.SPUtils;
import com.mob.MobSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve(); stop() shuts it down, and the ad test calls stop() itself between
     * rounds so each round gets a new server.
     */
    private HttpServer server;
    /**
     * Base64 of a 4×2 red PNG; tests pass it raw, inside data: URLs, and decoded as the server's
     * /red.png body, so every image path yields width 4 and height 2.
     */
    private String png;

    @Before
    public void clear() {
        // ShareSDK.shared is static and keeps shares between tests; emptying it lets each test
        // read its shares from index 0.
        ShareSDK.shared.clear();
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
        Bitmap red = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // NO_WRAP keeps the Base64 on one line, so it stays intact inside a data: URL and as a
        // hit-test extra.
        png = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        // System properties are JVM-wide and outlive a test, so both are cleared here even if the
        // test failed.
        System.clearProperty("stubs.http.hosts");
        System.clearProperty("stubs.wechat.account");
    }

    /** A server inside the test: the ad list answers the given body (BASE: its own address), .../red.png the picture, anything else 404. */
    private String serve(String listBody) throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back from getAddress() below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Worked out per request from the bound port and put in place of BASE, so the ad list
            // can point at pictures on this same server.
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            byte[] body = path.endsWith("/getAdImg") ? listBody.replace("BASE", base).getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("/red.png") ? Base64.decode(png, Base64.NO_WRAP) : new byte[0];
            // With HttpServer, a length of -1 means no body; 0 would mean a chunked body, so empty
            // answers go out as a bodiless 404.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("stubs.http.hosts", "ad.example=" + host);
        return "http://" + host;
    }

    @Test
    public void wechatSignInSendsTheEncryptedAccountWithoutNewlines() throws Exception {
        String token = "refresh-token-of-the-signed-in-account-0123456789";
        System.setProperty("stubs.wechat.account", "oUser42:" + token);
        MainActivity activity = start();
        // Set beforehand so the test can check that signing in resets it to "".
        activity.pendingText = "LSVAG2180E2100125";
        send(activity, "wxLoginForApp", "");
        assertEquals("", activity.pendingText);
        // The expected payload is the open id and token joined by ",,", encrypted.
        String encrypted = AppUtils.encrypt("oUser42,," + token);
        // Proves the encrypted text really has newlines; without them the next check could not
        // show that they are stripped.
        assertTrue(encrypted.contains("\n"));
        assertEquals(Collections.singletonList("getWxOpenId=" + encrypted.replace("\n", "")), received(activity));

        // After deleteUserSuccess the WeChat authorisation must be gone; once the account property
        // is cleared too, a new sign-in must send the page nothing.
        send(activity, "deleteUserSuccess", "");
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        System.clearProperty("stubs.wechat.account");
        send(activity, "wxLoginForApp", "");
        assertEquals(Collections.emptyList(), received(activity));
    }

    @Test
    public void sharedContentAnswersThePageWithItsOutcome() throws Exception {
        MainActivity activity = start();
        String json = "{\"title\":\"车况报告\",\"titleUrl\":\"https://app.example/r/1\",\"text\":\"查看\",\"imageUrl\":\"https://app.example/i.png\"}";
        send(activity, "shareMessage", json);
        // "微信" is the WeChat button of the share sheet; the recorded share must carry each JSON
        // field, with url taken from titleUrl.
        tap(ShadowDialog.getLatestDialog(), "微信");
        Platform.ShareParams shared = ShareSDK.shared.get(0);
        assertEquals(Arrays.asList(Wechat.NAME, "车况报告", "https://app.example/r/1", "查看", "https://app.example/i.png",
                "https://app.example/r/1"), Arrays.asList(shared.platform, shared.title, shared.titleUrl, shared.text, shared.imageUrl, shared.url));

        send(activity, "shareMessage", json);
        tap(ShadowDialog.getLatestDialog(), "取消");
        send(activity, "shareMessage", "{}");
        tap(ShadowDialog.getLatestDialog(), "朋友圈");
        // One reply per outcome, in order: 1 for the WeChat share, 3 for the sheet closed with
        // "取消", 2 for the empty "{}" shared to Moments ("朋友圈").
        assertEquals(Arrays.asList("functionShareMessageResult=1", "functionShareMessageResult=3", "functionShareMessageResult=2"),
                received(activity));
        Dialog last = ShadowDialog.getLatestDialog();
        send(activity, "shareMessage", "");
        // An empty message opens no sheet, so the latest dialog must be the one from before.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertTrue(MobSDK.policyGranted);
    }

    private boolean longPress(MainActivity activity, int type, String extra) {
        // Fakes what the WebView reports under the finger, then fires the activity's long-click
        // listener directly; the return value says whether the activity took the press.
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView);
    }

    @Test
    public void onlyImagesThatAreDataOrCollectionsOpenTheMenu() {
        MainActivity activity = start();
        assertFalse(longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "data:image/png;base64," + png));
        assertFalse(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, null));
        assertFalse(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://app.example/other/a.png"));
        assertTrue(activity.imageMenuDialog.c());
        assertTrue(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://app.example/collection/a.png"));
        assertFalse(activity.imageMenuDialog.c());
        // Closes the open menu so the next long press starts from a closed sheet.
        tap(activity.imageMenuDialog.dialog, "取消");
        assertTrue(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + png));
        // The data: image opens the menu with a "保存图片" (save picture) row.
        assertNotNull(com.evmeto.dorteren.Page.find(activity.imageMenuDialog.dialog.getWindow().getDecorView(), "保存图片"));
    }

    @Test
    public void aLongPressedImageIsSharedOrSaved() throws Exception {
        // The list body does not matter here; the server is needed to deliver /collection/red.png.
        String base = serve("{\"success\":false}");
        MainActivity activity = start();
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + png);
        tap(activity.imageMenuDialog.dialog, "分享图片");
        tap(ShadowDialog.getLatestDialog(), "微信");
        assertEquals(4, ShareSDK.shared.get(0).imageData.getWidth());

        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, base + "/collection/red.png");
        tap(activity.imageMenuDialog.dialog, "分享图片");
        // The remote picture arrives asynchronously, so the test waits for a showing dialog other
        // than the image menu before tapping Moments.
        until(() -> ShadowDialog.getLatestDialog() != activity.imageMenuDialog.dialog && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), "朋友圈");
        assertEquals(WechatMoments.NAME, ShareSDK.shared.get(1).platform);
        assertEquals(2, ShareSDK.shared.get(1).imageData.getHeight());

        // Plain Base64 without a data: prefix is offered for saving as well.
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, png);
        tap(activity.imageMenuDialog.dialog, "保存图片");
        // Without the storage permission, saving first asks for it with request code 111; a denial
        // gives the warning toast, a grant saves the picture.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启读写权限。如果不允许，您将无法保存图片", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The picture goes to the app's own external Pictures folder as a non-empty .jpg and is
        // passed to the media scanner.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);

        // With the permission already granted, the remote picture is saved without a request,
        // shown by a second scanned path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, base + "/collection/red.png");
        tap(activity.imageMenuDialog.dialog, "保存图片");
        until(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 2);
        // Makes Robolectric refuse bytes that are not an image, so saving this value must end in
        // the failure toast.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "bm90IGFuIGltYWdl");
        tap(activity.imageMenuDialog.dialog, "保存图片");
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewScreenshotOffersItsShareOnceAtATime() throws Exception {
        // Granted before start so the activity can read the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start();
        File shot = new File(app.getCacheDir(), "Screenshot_1.png");
        java.nio.file.Files.write(shot.toPath(), Base64.decode(png, Base64.NO_WRAP));
        MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        // DATE_ADDED is in seconds; one second past now puts this row after the activity's start.
        media.addRow(new Object[]{shot.getPath(), System.currentTimeMillis() / 1000 + 1});
        Media.rows = media;
        // Registers Media under the media store authority, so the activity's queries get these
        // rows.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Simulates the system reporting a new image; idle() runs the queued work that shows the
        // offer.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScreenShotDialog && dialog.isShowing());
        assertTrue(activity.screenshotBusy);

        // Sharing to WeChat sends the screenshot's file path, shows "分享成功" (shared) and clears
        // screenshotBusy.
        tap(dialog, "微信");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Wechat.NAME, ShareSDK.shared.get(0).platform);
        assertEquals(shot.getPath(), ShareSDK.shared.get(0).imagePath);
        assertFalse(activity.screenshotBusy);
        tap(dialog, "取消");
        assertFalse(dialog.isShowing());

        // Clearing lastPath makes the same file count as new, so checkNewest offers it again.
        activity.screenCapture.lastPath = null;
        activity.screenCapture.checkNewest();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != dialog && second.isShowing());
        activity.screenCapture.lastPath = null;
        // While the second offer is open, another check must not open a further dialog.
        activity.screenCapture.checkNewest();
        assertSame(second, ShadowDialog.getLatestDialog());
        // With the file deleted, the Moments tap records no share, yet screenshotBusy is still
        // cleared.
        shot.delete();
        tap(second, "朋友圈");
        assertFalse(activity.screenshotBusy);
        assertEquals(1, ShareSDK.shared.size());
    }

    /** The media store's part: answers every query with the rows a test sets. */
    public static class Media extends ContentProvider {
        /**
         * Static so a test can set the rows before Robolectric creates the provider.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The same cursor serves every query, so it is rewound to before its first row each
            // time.
            rows.moveToPosition(-1);
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theAdPictureIsPrefetchedAndItsUrlKeptOnlyWhenItLoads() throws Exception {
        // Three rounds: a picture that loads, one the server answers with 404, and a failed list.
        String[] lists = {"{\"success\":true,\"data\":\"BASE/img/red.png\"}", "{\"success\":true,\"data\":\"BASE/img/gone.png\"}",
                "{\"success\":false}"};
        for (int i = 0; i < lists.length; i++) {
            // Seeds a marker so the test can see when the activity has written or removed the key.
            SPUtils.getInstance().put("SP_AD_URL", "before");
            String base = serve(lists[i]);
            start();
            // Waits until the key no longer holds the marker; "removed" is the default read when
            // the key is gone.
            until(() -> !"before".equals(SPUtils.getInstance().getString("SP_AD_URL", "removed")));
            // Only the first round keeps the url; in the other two the key is removed.
            assertEquals(i == 0 ? base + "/img/red.png" : null, SPUtils.getInstance().getString("SP_AD_URL", null));
            // Shuts the server and clears the host property before the next round serves again.
            stop();
        }
    }
}
