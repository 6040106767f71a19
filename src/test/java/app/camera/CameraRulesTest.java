/*
 * Robolectric tests of the camera setup: the size choice per mode, the lifetime of the focus timer
 * thread, and how the size listeners resize the frame. chosen gives a shadow camera fixed preview
 * and picture size lists, runs CameraPreview's configuration and reads back the sizes it picked.
 * The focus test checks that Timer threads appear and end across two surface lifecycles.
 * frameHeightAfter resets the frame to 1080x2400 before each listener call and checks that the
 * view's layout height matches frameHeight.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.vin.CameraSizeListener;
import app.vin.ScanSizeListener;

import com.etop.activity.CameraVinActivity;
import com.etop.activity.ScanVinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    /** preview and picture sizes chosen for a 1080x1920 screen, as "preview picture" */
    private static String chosen(int mode, String previews, String pictures) {
        // Registers camera 0 so that Camera.open(0) works under the shadow; the built activity
        // only serves as the preview's context.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraVinActivity activity = Robolectric.buildActivity(CameraVinActivity.class).setup().get();
        CameraPreview preview = new CameraPreview(activity, 1080, 1920, mode);
        preview.camera = Camera.open(0);
        Camera.Parameters parameters = preview.camera.getParameters();
        // Replaces the shadow's size lists with the comma-separated test values before the
        // configuration reads them.
        parameters.set("preview-size-values", previews);
        parameters.set("picture-size-values", pictures);
        preview.camera.setParameters(parameters);
        preview.configureAndStartPreview();
        preview.camera.release();
        return preview.previewWidth + "x" + preview.previewHeight + " " + preview.pictureWidth + "x" + preview.pictureHeight;
    }

    @Test
    public void sizesFollowTheModeAndItsHeightBands() {
        String previews = "2560x1440,1920x1080,1280x720,960x540,1440x1080";
        String pictures = "6400x3600,4096x2304,3840x2160,1920x1080,4000x3000";
        // Mode 111 takes a 1920x1080 preview and the 6400-wide picture; modes 222 and 333 both
        // take 1280x720 previews, with pictures 4096x2304 and 1920x1080.
        assertEquals("1920x1080 6400x3600", chosen(111, previews, pictures));
        assertEquals("1280x720 4096x2304", chosen(222, previews, pictures));
        assertEquals("1280x720 1920x1080", chosen(333, previews, pictures));
        // no preview in the mode's band: the narrowest; no large picture: the two widest are large and medium
        String noLarge = "4096x2304,3840x2160,2560x1440,1920x1080";
        // With only 2560x1440 and 1280x720 offered, the preview is 1280x720; without a 6400-wide
        // picture, 111 takes 4096x2304 and 222 takes 3840x2160.
        assertEquals("1280x720 4096x2304", chosen(111, "2560x1440,1280x720", noLarge));
        assertEquals("1280x720 3840x2160", chosen(222, "2560x1440,1280x720", noLarge));
        assertEquals("1920x1080 4096x2304", chosen(111, "1920x1080", "4096x2304,3840x2160"));
        assertEquals("1920x1080 3840x2160", chosen(333, "1920x1080", "4096x2304,3840x2160"));
        // sizes of equal width keep the camera's order
        assertEquals("1920x1080 4096x2304", chosen(111, "1920x1080", "4096x2304,4096x2340"));
    }

    /**
     * Finds live threads with the default java.util.Timer names Timer-0, Timer-1 and so on.
     */
    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void plainAutoFocusRunsOnlyWhileTheSurfaceLives() throws InterruptedException {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraVinActivity activity = Robolectric.buildActivity(CameraVinActivity.class).setup().get();
        // Taken before the preview exists, so any Timer thread that is left over later must belong
        // to the preview.
        Set<Thread> before = timerThreads();
        CameraPreview preview = new CameraPreview(activity, 1080, 1920, 111);
        for (int i = 0; i < 2; i++) {
            preview.surfaceCreated(preview.getHolder());
            Camera camera = preview.camera;
            // Polls for up to about two seconds (100 times 20 ms), because the focus request may
            // come after surfaceCreated returns.
            for (int wait = 0; wait < 100 && !shadowOf(camera).hasRequestedAutoFocus(); wait++) Thread.sleep(20);
            assertTrue(shadowOf(camera).hasRequestedAutoFocus());
            preview.surfaceDestroyed(preview.getHolder());
            // Passes once every Timer thread still alive existed before, which means the preview's
            // timer has ended.
            for (int wait = 0; wait < 100 && !before.containsAll(timerThreads()); wait++) Thread.sleep(20);
            assertTrue(before.containsAll(timerThreads()));
        }
    }

    private static int frameHeightAfter(CameraVinActivity activity, CameraPreview.SizeListener listener, int[] sizes) {
        activity.frameWidth = 1080;
        activity.frameHeight = 2400;
        activity.frameView.setLayoutParams(new FrameLayout.LayoutParams(1080, 2400));
        listener.onSizeChanged(sizes);
        assertEquals(activity.frameHeight, activity.frameView.getLayoutParams().height);
        return activity.frameHeight;
    }

    @Test
    public void theFrameShrinksOnlyForAPreviewWiderThanIt() {
        CameraVinActivity photo = Robolectric.buildActivity(CameraVinActivity.class).setup().get();
        ScanVinActivity scan = Robolectric.buildActivity(ScanVinActivity.class).setup().get();
        CameraPreview.SizeListener[] listeners = {new CameraSizeListener(photo), new ScanSizeListener(scan)};
        CameraVinActivity[] screens = {photo, scan};
        for (int i = 0; i < 2; i++) {
            // The expected 1920 is 1080 * 1280 / 720, which is shorter than 2400, so the frame
            // shrinks and the camera is marked ready.
            assertEquals(1920, frameHeightAfter(screens[i], listeners[i], new int[]{1280, 720, 0, 0}));
            assertEquals(true, screens[i].cameraReady);
            // For 2400x1000, 1080 * 2400 / 1000 = 2592, which is taller than the frame, so the
            // height stays 2400.
            assertEquals(2400, frameHeightAfter(screens[i], listeners[i], new int[]{2400, 1000, 0, 0}));
            screens[i].cameraReady = false;
            // cameraReady is reset first, so this shows that null sizes leave it false and show
            // the camera-permission toast.
            assertEquals(2400, frameHeightAfter(screens[i], listeners[i], null));
            assertEquals(false, screens[i].cameraReady);
            assertEquals("请开启相机权限", ShadowToast.getTextOfLatestToast());
        }
    }
}
