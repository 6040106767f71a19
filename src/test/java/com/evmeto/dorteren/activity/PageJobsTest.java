/*
 * Exercises MainActivity's page-facing jobs under Robolectric. These cover the WebChromeClient's
 * progress, title, alert, console and file-chooser callbacks, the bridge handlers for dialing and
 * VIN paste, clipboard checks on resume, the back key, finishing after an hour away and web cache
 * expiry. Permission prompts are answered by calling onRequestPermissionsResult directly, and
 * chooser answers arrive through the ValueCallback the test supplies.
 */
package com.evmeto.dorteren.activity;

import static com.evmeto.dorteren.Page.idle;
import static com.evmeto.dorteren.Page.received;
import static com.evmeto.dorteren.Page.send;
import static com.evmeto.dorteren.Page.start;
import static com.evmeto.dorteren.Page.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import app.dorteren.bridge.WebSubmitBridge;

import com.blankj.utilcode.util.SPUtils;
import com.evmeto.dorteren.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    private static final String VIN = "LSVAG2180E2100125";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Progress 100 hides the loading view and lower progress shows it again. A title like "404 Not
     * Found" swaps the page for the error view, and reload swaps back and loads the start URL.
     */
    @Test
    public void loadingAndTheErrorViewFollowThePage() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        chrome.onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.avi.getVisibility());
        chrome.onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.avi.getVisibility());

        chrome.onReceivedTitle(activity.webView, "404 Not Found");
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.viewError.getVisibility());
        assertEquals(View.GONE, activity.avi.getVisibility());

        // Loading about:blank first shows that reload loads the start URL rather than the last
        // loaded one.
        activity.webView.loadUrl("about:blank");
        activity.btnReload.performClick();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.viewError.getVisibility());
        assertEquals(View.VISIBLE, activity.avi.getVisibility());
        assertEquals("https://app.example/terminal/unity/index", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void alertsToastAndConsoleMessagesAreLogged() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        boolean[] confirmed = {false};
        // The receiver records the result, so confirmed tells whether the alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // True means the client handled the alert itself: it shows the message as a toast and
        // confirms the result.
        assertTrue(chrome.onJsAlert(activity.webView, "https://app.example", "已保存", result));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertTrue(confirmed[0]);

        chrome.onConsoleMessage(new ConsoleMessage("hello", "index.js", 7, ConsoleMessage.MessageLevel.LOG));
        // Format "[LEVEL] message(source:line)", e.g. LOG, hello, index.js and 7 give the string
        // checked here.
        assertEquals("[LOG] hello(index.js:7)", ShadowLog.getLogsForTag("console").get(0).msg);
    }

    /**
     * Stores the chooser's answer in answer[0] and turns null into an empty array, so an empty
     * answer can be told apart from no answer, where answer[0] stays null.
     */
    private static ValueCallback<Uri[]> into(Uri[][] answer) {
        return value -> answer[0] = value == null ? new Uri[0] : value;
    }

    /**
     * Registers a gallery activity for both the image pick and the capture intent; without these
     * the package manager has no activity for either.
     */
    private void pickable() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), gallery);
    }

    /** Allows what was asked, as the user does in the system's prompt. */
    private void allow(MainActivity activity, int requestCode, String... permissions) {
        // Checks which request is being answered before granting.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(permissions);
        // A new int array is filled with zeros and PERMISSION_GRANTED is 0, so every permission is
        // reported granted.
        int[] granted = new int[permissions.length];
        activity.onRequestPermissionsResult(requestCode, permissions, granted);
    }

    /**
     * The chooser dialog opens from onShowFileChooser. A picture needs WRITE_EXTERNAL_STORAGE
     * (code 106); a photo needs CAMERA and READ_EXTERNAL_STORAGE (code 108), is started with
     * request code 109 and writes to a FileProvider URI, which is handed to the single-value
     * callback.
     */
    @Test
    public void theFileInputGetsAPickedPictureOrAPhotoOnceAllowed() {
        pickable();
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);

        Uri[][] answer = {null};
        assertTrue(chrome.onShowFileChooser(activity.webView, into(answer), null));
        assertNotNull(Page.find(activity.sourceDialog.dialog.getWindow().getDecorView(), "拍摄或选取VIN码照片"));
        tap(activity.sourceDialog.dialog, "图片识别");
        // The callback stays unanswered while the permission is pending.
        assertNull(answer[0]);
        allow(activity, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertNull(answer[0]);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Collections.singletonList(picked), Arrays.asList(answer[0]));

        // The photo branch runs with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri[] single = {null};
        ((app.dorteren.bridge.MainWebChromeClient) chrome).openFileChooser(value -> single[0] = value, "image/*", "camera");
        tap(activity.sourceDialog.dialog, "拍照");
        assertNull(single[0]);
        allow(activity, 108, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult photo = shadow.getNextStartedActivityForResult();
        assertEquals(109, photo.requestCode);
        Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evmeto.dorteren.fileProvider", output.getAuthority());
        // No result data: the answer is the EXTRA_OUTPUT URI the activity chose when starting the
        // camera.
        shadow.receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals(output, single[0]);
    }

    /**
     * The callback gets one answer per chooser: an empty array through into when the dialog is
     * cancelled or closed, and null when a permission is refused.
     */
    @Test
    public void theChooserAnswersNullWhenCancelledClosedOrRefused() {
        MainActivity activity = start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();

        Uri[][] cancelled = {null};
        chrome.onShowFileChooser(activity.webView, into(cancelled), null);
        tap(activity.sourceDialog.dialog, "取消");
        assertEquals(0, cancelled[0].length);
        // Cancelling also clears the stored callback.
        assertNull(activity.filePathCallback);

        Uri[][] closed = {null};
        chrome.onShowFileChooser(activity.webView, into(closed), null);
        // Cancelling the dialog itself gives the same empty answer as the cancel button.
        activity.sourceDialog.dialog.cancel();
        idle();
        assertEquals(0, closed[0].length);

        int[] answers = {0};
        // Adds 1 for a null answer and 100 for any array; totals of 1 and then 2 mean two null
        // answers and no array.
        ValueCallback<Uri[]> counted = value -> answers[0] += value == null ? 1 : 100;
        chrome.onShowFileChooser(activity.webView, counted, null);
        tap(activity.sourceDialog.dialog, "图片识别");
        assertEquals(0, answers[0]);
        assertEquals(106, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(106, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许权限。如果不允许，您将无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers[0]);

        chrome.onShowFileChooser(activity.webView, counted, null);
        tap(activity.sourceDialog.dialog, "拍照");
        // Tapping the button gives no answer; only the denial below does.
        assertEquals(1, answers[0]);
        assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(108, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许权限。如果不允许，您将无法识别", ShadowToast.getTextOfLatestToast());
        assertEquals(2, answers[0]);
    }

    @Test
    public void callTelPhoneDialsAfterThePermission() {
        MainActivity activity = start();
        // The data is a JSON string literal with its quotes; the dial intent carries the number
        // without them.
        send(activity, "callTelPhone", "\"tel:4008001234\"");
        assertEquals(110, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启拨号权限。如果不允许，您将无法拨号", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Started only after the grant, as ACTION_VIEW on the tel: URI.
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    private void clip(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("vin", text));
    }

    /**
     * showVinPaste enables the clipboard check and shows the clipboard VIN in a BaseDialog, and a
     * new VIN updates the same dialog. After a query, resuming with that VIN shows nothing, while
     * a different VIN in lower case is shown in upper case.
     */
    @Test
    public void aVinOnTheClipboardIsOfferedToThePageOnce() throws Exception {
        ActivityController<MainActivity> controller = Page.launch();
        MainActivity activity = controller.get();
        clip(VIN);
        send(activity, "showVinPaste", "");
        assertTrue(activity.vinPasteEnabled);
        assertTrue(activity.baseDialog.isShowing());
        assertEquals(VIN, activity.baseDialog.titleView.getText().toString());

        clip("LSVAG2180E2100999");
        // Runs the resume check without going through the lifecycle; the idle below executes it.
        activity.scheduleResumeCheck(0);
        idle();
        assertEquals("LSVAG2180E2100999", activity.baseDialog.titleView.getText().toString());
        // Only one BaseDialog was ever shown, so the second VIN reused the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BaseDialog).count());

        tap(activity.baseDialog, "查询");
        assertFalse(activity.baseDialog.isShowing());
        assertEquals(Collections.singletonList("functionGetVehicleByVinCode=LSVAG2180E2100999"), received(activity));

        controller.pause().resume();
        // 50 ms of looper time covers the check scheduled on resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The VIN just queried is not offered again.
        assertFalse(activity.baseDialog.isShowing());

        clip("lsvag2180e2100125");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(activity.baseDialog.isShowing());
        assertEquals(VIN, activity.baseDialog.titleView.getText().toString());
        tap(activity.baseDialog, "取消");
        assertFalse(activity.baseDialog.isShowing());
        // Cancel sends nothing to the page.
        assertEquals(Collections.emptyList(), received(activity));
    }

    /**
     * Each of these is refused: 16 and 18 characters, an I, O or Q, all digits, all letters and
     * the empty string. The dialog is never created for them, and a lower-case VIN is then shown
     * in upper case.
     */
    @Test
    public void theVinRuleOnTheClipboard() {
        ActivityController<MainActivity> controller = Page.launch();
        MainActivity activity = controller.get();
        // Set directly rather than through showVinPaste, so no dialog exists before the loop.
        activity.vinPasteEnabled = true;
        for (String notVin : new String[]{"LSVAG2180E210012", "LSVAG2180E21001255", "LSVAG2180E21001I5", "LSVAG2180E21001O5",
                "LSVAG2180E21001Q5", "12345678901234567", "ABCDEFGHJKLMNPRST", ""}) {
            clip(notVin);
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertNull(notVin, activity.baseDialog);
        }
        clip("lsvag2180e2100125");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(VIN, activity.baseDialog.titleView.getText().toString());
    }

    @Test
    public void submitFromWebAnswersThePage() {
        MainActivity activity = start();
        WebSubmitBridge android = (WebSubmitBridge) shadowOf(activity.webView).getJavascriptInterface("android");
        // The call returns its reply string synchronously for this input.
        assertEquals("submitFromWeb response", android.submitFromWeb("{\"a\":1}", "cb_1"));
    }

    /**
     * Back with page history goes back. While the permission dialog shows, back leaves
     * lastBackPressTime at 0. Otherwise the first press shows a toast and records the time, and a
     * second press within 2 s calls System.exit(0).
     */
    @Test
    public void backGoesBackInThePageThenAsksBeforeExiting() {
        MainActivity activity = start();
        shadowOf(activity.webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        shadowOf(activity.webView).setCanGoBack(false);
        send(activity, "showUIAlert", "");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, activity.lastBackPressTime);

        // Once a() has run on the dialog and the looper is idled, back reaches the exit step.
        activity.mPermissionDialog.a();
        idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.lastBackPressTime > 0);

        SecurityManager before = System.getSecurityManager();
        // Allows every permission check but turns System.exit into a SecurityException the test
        // can catch; the previous manager is restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second press within 2 s exits");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * After pause and resume, two hours pass without finishing. After a pause alone, 61 minutes
     * are enough to finish the activity.
     */
    @Test
    public void anHourAwayFinishesAndComingBackCancelsIt() {
        ActivityController<MainActivity> controller = Page.launch();
        MainActivity activity = controller.get();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertFalse(activity.isFinishing());

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theWebCacheIsClearedAfterTwoDays() {
        // A last update one day old leaves the cache alone; two days old clears it when
        // MainActivity starts. Each start builds a new MainActivity that reads the stored time.
        SPUtils.getInstance().put("SP_WEB_VIEW_LAST_UPDATE", System.currentTimeMillis() - Duration.ofDays(1).toMillis());
        assertFalse(shadowOf(start().webView).wasClearCacheCalled());
        SPUtils.getInstance().put("SP_WEB_VIEW_LAST_UPDATE", System.currentTimeMillis() - Duration.ofDays(2).toMillis());
        assertTrue(shadowOf(start().webView).wasClearCacheCalled());
    }
}
