/*
 * Drives the VIN and plate-recognition flows of MainActivity under Robolectric. The page opens a
 * source dialog through the bridge, the dialog asks for permissions and starts one of three
 * recognition screens, and each screen's result intent is fed back into MainActivity, which
 * forwards it to the page. A local HttpServer answers the picture-upload OCR endpoint, and the
 * stubs.http.hosts system property points the app's host name at it; stopServer undoes both after
 * each test. Camera screens get a shadow camera prepared by openCamera before their surface is
 * created.
 */
package com.etop.activity;

import static com.evmeto.dorteren.Page.find;
import static com.evmeto.dorteren.Page.received;
import static com.evmeto.dorteren.Page.send;
import static com.evmeto.dorteren.Page.start;
import static com.evmeto.dorteren.Page.tap;
import static com.evmeto.dorteren.Page.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.evmeto.dorteren.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import util.LicenseConfig;

@RunWith(RobolectricTestRunner.class)
public class VinJobsTest {
    /**
     * Seventeen characters long; onlyASeventeenCharacterAnswerIsAVin shows that a
     * sixteen-character answer is refused.
     */
    private static final String VIN = "LSVAG2180E2100125";
    /**
     * Every permission any of the three screens asks for; tests that grant all of them skip the
     * explanation and prompt steps.
     */
    private static final String[] ALL = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by ocrAnswers and null until then; stopServer stops it, so each test or loop round binds
     * its own port.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // The null check covers tests that never start a server; a delay of 0 closes it at once.
        if (server != null) server.stop(0);
        // Clearing the property keeps a later test from being routed to a stopped port.
        System.clearProperty("stubs.http.hosts");
    }

    /** An OCR server inside the test that answers every upload with the given status and text. */
    private void ocrAnswers(int status, String answer) throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/terminal/unity/getVinCodeByOCR", exchange -> {
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The upload is read in full before answering, so the client's request body is drained
            // whatever status is sent.
            exchange.getRequestBody().readAllBytes();
            // The length is the UTF-8 byte count rather than the character count, so it matches
            // what is written.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("stubs.http.hosts", "api.vin-ocr.example=127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Always the same file name in the cache directory, so each call overwrites the previous
     * picture.
     */
    private File picture(byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), "picked.jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Picks the picture in a started VinRecogActivity and returns its result once it finished. */
    private VinRecogActivity recognize(Intent started, File picture) throws Exception {
        // setup runs the lifecycle, after which the screen must already have started a picker for
        // result; the next assertion checks that it is a pick.
        VinRecogActivity screen = Robolectric.buildActivity(VinRecogActivity.class, started).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the picker with a file URI, as when the user chooses that file.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The dialog still showing right after the pick shows that the upload runs off the main
        // thread.
        assertTrue(screen.progressDialog.isShowing());
        // until idles the main looper between polls, so the result posted back from the upload is
        // delivered; it fails after 5 s.
        until(screen::isFinishing);
        assertFalse(screen.progressDialog.isShowing());
        return screen;
    }

    /**
     * Runs with no permissions granted. For each button the dialog shows an explanation,
     * confirming requests permissions with a button-specific code, a denial shows a toast, and a
     * grant starts the screen with its own request code.
     */
    @Test
    public void theVinDialogAsksForPermissionsThenStartsEachScreen() {
        MainActivity main = start();
        send(main, "showUIAlert", "{}");
        // Any JSON data, here an empty object, is enough; this handler puts MainActivity in VIN
        // mode.
        assertTrue(main.vinScanMode);
        for (String text : new String[]{"扫描或选取VIN码照片", "取消", "图片识别", "拍照", "扫描"}) {
            assertNotNull(text, find(main.mPermissionDialog.dialog.getWindow().getDecorView(), text));
        }
        // Each row: button text, permission request code, explanation text, expected screen, its
        // activity request code, toast on denial. The camera and scan buttons share activity
        // request code 101.
        Object[][] buttons = {{"图片识别", 210, "识别需申请存储权限", VinRecogActivity.class, 1011, "请允许权限。如果不允许，您将无法识别"},
                {"拍照", 104, "识别需申请相机及存储权限", CameraVinActivity.class, 101, "请允许权限。如果不允许，您将无法拍照"},
                {"扫描", 102, "识别需申请相机及存储权限", ScanVinActivity.class, 101, "请允许权限再识别"}};
        for (Object[] button : buttons) {
            // The dialog is opened again for each button because tapping one closes it, as c()
            // reports next.
            send(main, "showUIAlert", "{}");
            tap(main.mPermissionDialog.dialog, (String) button[0]);
            assertTrue(main.mPermissionDialog.c());
            // Advances the main looper by 500 ms before looking for the explanation, so anything
            // posted with a delay up to then has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertNotNull(find(main.mPermissionDialog.dialog.getWindow().getDecorView(), (String) button[2]));
            tap(main.mPermissionDialog.dialog, "确定");
            int code = (Integer) button[1];
            assertEquals(code, shadowOf(main).getLastRequestedPermission().requestCode);
            // Clears earlier started intents, so the lookup below sees only what the grant starts.
            shadowOf(main).clearNextStartedActivities();
            String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            // The denial is sent first and then the grant with the same code, so the toast and the
            // started screen are both checked in one round.
            main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(button[5], ShadowToast.getTextOfLatestToast());
            main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(((Class<?>) button[3]).getName(), started.intent.getComponent().getClassName());
            assertEquals(button[4], started.requestCode);
        }
    }

    /**
     * With every permission granted, taps start screens without an explanation step. Plate mode
     * reuses CameraVinActivity and VinRecogActivity and offers no scan button.
     */
    @Test
    public void thePlateDialogStartsTheScreensInPlateMode() {
        shadowOf(app).grantPermissions(ALL);
        MainActivity main = start();
        send(main, "showPLUIAlert", "{}");
        assertFalse(main.vinScanMode);
        assertNotNull(find(main.mPermissionDialog.dialog.getWindow().getDecorView(), "选取车牌照片"));
        assertNull(find(main.mPermissionDialog.dialog.getWindow().getDecorView(), "扫描"));
        tap(main.mPermissionDialog.dialog, "拍照");
        assertEquals(CameraVinActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        send(main, "showPLUIAlert", "{}");
        tap(main.mPermissionDialog.dialog, "图片识别");
        assertEquals(VinRecogActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        send(main, "showPLUIAlert", "{}");
        tap(main.mPermissionDialog.dialog, "取消");
        // Cancel closes the dialog, which c() reports as true.
        assertTrue(main.mPermissionDialog.c());
    }

    /**
     * Full picture path: dialog, picker, upload to the local server, result intent, and two
     * messages from MainActivity to the page.
     */
    @Test
    public void aPickedPictureIsReadByTheOcrServerAndReachesThePage() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        ocrAnswers(200, VIN);
        MainActivity main = start();
        send(main, "showUIAlert", "{}");
        tap(main.mPermissionDialog.dialog, "图片识别");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        VinRecogActivity screen = recognize(started.intent, picture(new byte[]{1, 2, 3}));
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(VIN, result.getStringExtra("vinResult"));
        // A recogCode of 0 marks success, and the path extra is the screen's own picturePath.
        assertEquals(0, result.getIntExtra("recogCode", -1));
        assertEquals(screen.picturePath, result.getStringExtra("vinAreaPath"));

        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        // The image message carries the Base64 form of the picked bytes 1, 2, 3, which is "AQID".
        assertEquals(Arrays.asList("functionVinCodeResult=" + VIN, "functionVinCodeImgResult=AQID"), received(main));
    }

    /**
     * Three failures: a 200 answer that is not a VIN, a 200 answer of sixteen characters, and a
     * full VIN sent with status 500. Each one ends with recogCode -1 and the failure text.
     */
    @Test
    public void onlyASeventeenCharacterAnswerIsAVin() throws Exception {
        // start only runs MainActivity's startup; the screen is then built directly, without the
        // dialog.
        start();
        Object[][] answers = {{200, "FALSE"}, {200, "LSVAG2180E210012"}, {500, VIN}};
        for (Object[] answer : answers) {
            ocrAnswers((Integer) answer[0], (String) answer[1]);
            VinRecogActivity screen = recognize(new Intent(app, VinRecogActivity.class), picture(new byte[]{9}));
            assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("recogCode", 0));
            assertEquals("识别失败", shadowOf(screen).getResultIntent().getStringExtra("vinResult"));
            // Stops this round's server and clears the property, so the next ocrAnswers binds a
            // fresh one.
            stopServer();
        }
    }

    /**
     * Registers camera 0 with orientation 90 and sets its supported sizes and focus mode. It then
     * releases the camera before surfaceCreated has the screen open it, and returns the camera
     * held by the screen's view.
     */
    private Camera openCamera(CameraVinActivity screen) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Offers 1920x1080 and 1280x720 for preview; the photo test expects previewWidth 1280, so
        // the screen takes the second.
        parameters.set("preview-size-values", "1920x1080,1280x720");
        parameters.set("picture-size-values", "3264x2448,2592x1944");
        parameters.set("focus-mode-values", "continuous-picture");
        camera.setParameters(parameters);
        camera.release();
        screen.cameraView.surfaceCreated(screen.cameraView.getHolder());
        return screen.cameraView.camera;
    }

    /**
     * A shutter click followed by a successful autofocus callback makes the screen capture and
     * recognize the frame. The engine answers code 17 here, and in plate mode MainActivity still
     * sends the saved picture to the page.
     */
    @Test
    public void aPhotoIsRecognizedAndItsPictureReachesThePageInPlateMode() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        MainActivity main = start();
        send(main, "showPLUIAlert", "{}");
        tap(main.mPermissionDialog.dialog, "拍照");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        CameraVinActivity screen = Robolectric.buildActivity(CameraVinActivity.class, started.intent).setup().get();
        Camera camera = openCamera(screen);
        assertTrue(screen.cameraReady);
        assertEquals(1280, screen.previewWidth);
        assertTrue(shadowOf(camera).isPreviewing());

        // The shot is completed by the autofocus callback, which is invoked next with success.
        screen.findViewById(com.evmeto.dorteren.R.id.camera_shutter).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        until(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("识别失败,图像中未发现VIN码 errocode = 17", result.getStringExtra("vinResult"));
        assertEquals(17, result.getIntExtra("recogCode", 0));
        File frame = new File(result.getStringExtra("vinAreaPath"));
        // The frame is saved under LicenseConfig.savePath; canonical forms are compared so
        // relative parts or links do not matter.
        assertEquals(new File(LicenseConfig.savePath).getCanonicalFile(), frame.getParentFile().getCanonicalFile());
        assertTrue(frame.length() > 0);

        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), result);
        // Plate mode sends only the image message; NO_WRAP keeps line breaks out of the Base64
        // data.
        assertEquals(Collections.singletonList("functionLicensePlateImgResult="
                + Base64.encodeToString(Files.readAllBytes(frame.toPath()), Base64.NO_WRAP)), received(main));

        // From here the shadow bitmap factory refuses invalid image data, yet the screen still
        // finishes with code 17.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CameraVinActivity undecodable = Robolectric.buildActivity(CameraVinActivity.class, started.intent).setup().get();
        camera = openCamera(undecodable);
        undecodable.findViewById(com.evmeto.dorteren.R.id.camera_shutter).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        until(undecodable::isFinishing);
        assertEquals(17, shadowOf(undecodable).getResultIntent().getIntExtra("recogCode", 0));
    }

    /**
     * Feeds one preview frame to the scanning screen and waits for recognition to end without a
     * result. Back then cancels the screen.
     */
    @Test
    public void scanningHandsEachFrameToTheEngineAndBackLeavesWithNoResult() throws Exception {
        shadowOf(app).grantPermissions(ALL);
        start();
        ScanVinActivity screen = Robolectric.buildActivity(ScanVinActivity.class).setup().get();
        Camera camera = openCamera(screen);
        assertTrue(screen.cameraReady);
        // 1280 * 720 * 3 / 2 = 1,382,400 bytes, the size of a 1280x720 frame at 12 bits per pixel.
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        // Polls up to 100 times at 20 ms each, about 2 s, for the background recognition to clear
        // the flag; the looper is not idled here.
        for (int i = 0; i < 100 && screen.recognizing; i++) Thread.sleep(20);
        assertFalse(screen.recognizing);
        // A frame with no VIN leaves the screen open.
        assertFalse(screen.isFinishing());

        // Back finishes with RESULT_CANCELED, which resultsReachThePageByModeOrShowTheFailure
        // shows MainActivity ignores.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * Each row: vinScanMode, request code, recogCode, vinAreaPath, vinThumbPath, expected page
     * messages joined by commas, expected toast or null. VIN mode sends only on code 0. Plate mode
     * sends the image even on failure, uses the thumb path when the area path is empty, and shows
     * a toast when both are empty.
     */
    @Test
    public void resultsReachThePageByModeOrShowTheFailure() throws Exception {
        MainActivity main = start();
        String path = picture(new byte[]{1, 2, 3}).getPath();
        Object[][] cases = {
                {true, 101, 0, path, "", "functionVinCodeResult=" + VIN + ",functionVinCodeImgResult=AQID", null},
                {true, 101, 17, path, "", "", "识别失败"},
                {false, 101, 17, path, "", "functionLicensePlateImgResult=AQID", null},
                {false, 101, 17, "", path, "functionLicensePlateImgResult=AQID", null},
                {false, 101, 17, "", "", "", "未识别到车牌，请拍摄完整车牌"},
                {true, 1011, 0, path, "", "functionVinCodeResult=" + VIN + ",functionVinCodeImgResult=AQID", null},
                {true, 1011, -1, path, "", "", "识别失败"},
                {false, 1011, -1, path, "", "functionLicensePlateImgResult=AQID", null}};
        for (Object[] c : cases) {
            // Reset so a toast from an earlier row cannot satisfy a null expectation.
            ShadowToast.reset();
            main.vinScanMode = (Boolean) c[0];
            main.onActivityResult((Integer) c[1], Activity.RESULT_OK, new Intent().putExtra("vinResult", VIN)
                    .putExtra("recogCode", (Integer) c[2]).putExtra("vinAreaPath", (String) c[3]).putExtra("vinThumbPath", (String) c[4]));
            assertEquals(Arrays.toString(c), c[5], String.join(",", received(main)));
            assertEquals(Arrays.toString(c), c[6], ShadowToast.getTextOfLatestToast());
        }
        // Cancelled results send nothing, whether they carry a path or no intent at all.
        main.onActivityResult(1011, Activity.RESULT_CANCELED, new Intent().putExtra("vinAreaPath", path));
        main.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.emptyList(), received(main));
    }

    /**
     * Confirming the crop recognizes the picture passed in "imgpath" and finishes with code 17 and
     * that same path.
     */
    @Test
    public void cropRecognizesTheConfirmedArea() throws Exception {
        start();
        File picture = picture(new byte[]{1});
        CropActivity screen = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("imgpath", picture.getPath())).setup().get();
        screen.findViewById(com.evmeto.dorteren.R.id.crop_confirm).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(17, result.getIntExtra("recogCode", 0));
        assertEquals(picture.getPath(), result.getStringExtra("vinAreaPath"));
    }

    /**
     * Engine setup happens during MainActivity's startup. Here it fails with code 3 shown in a
     * toast, no licence file is written, and the AssetCopier tag logs a line naming
     * nc_vin_detect.param.
     */
    @Test
    public void theEngineRefusesItsLicenceAndMissingModelFilesAreSkipped() {
        start();
        assertEquals("OCR初始化核心失败,错误码:3", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(LicenseConfig.savePath, "934ED2ED023710CCDAF1.lic").exists());
        assertTrue(ShadowLog.getLogsForTag("AssetCopier").stream().anyMatch(log -> log.msg.contains("nc_vin_detect.param")));
    }
}
