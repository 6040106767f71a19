/*
 * A SurfaceView that opens the back camera when its surface is created, picks preview and picture
 * sizes close to the screen's aspect ratio, starts the preview and reports the chosen sizes to a
 * SizeListener. If opening fails, the listener gets null instead. Each preview frame goes to a
 * PreviewFrameListener. Flash, exposure, zoom and picture taking each read the current parameters
 * from the open camera, change one setting and write them back, and do nothing or return false
 * while no camera is open. surfaceDestroyed cancels the autofocus timer and releases the camera,
 * so a later surfaceCreated opens it again.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 相机预览视图
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback{

    /**
     * Chosen picture size. It keeps its earlier value (0 at first) unless mode is 111, 222 or 333
     * and at least one supported picture size is 1000 or more high.
     */
    public int pictureWidth;
    public int pictureHeight;
    /**
     * Chosen preview size. It stays 0 when no supported preview size is at least 600 high, and the
     * camera then keeps its own preview size.
     */
    public int previewWidth;
    public int previewHeight;

    /**
     * Only the ratio of these two is used, folded to at most 1, so the order of width and height
     * does not matter.
     */
    public int screenWidth;
    public int screenHeight;

    public SizeListener sizeListener;
    public PreviewFrameListener previewFrameListener;
    public Activity activity;
    public SurfaceHolder surfaceHolder;
    public Camera camera;
    public Camera.Parameters cameraParameters;
    /**
     * Indexed by setFlashMode: 0 auto, 1 on, 2 off, 3 torch.
     */
    public String[] flashModes = {Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH};

    /**
     * Besides choosing the picture size, 111 makes the preview prefer heights between 900 and
     * 1300; any other value prefers 600 to 900.
     */
    public int mode;
    /**
     * When true, takePicture is given shutterCallback, so a beep plays.
     */
    public boolean shutterEnabled = false;
    /**
     * Applied after the preview parameters are written; 0 leaves the camera's exposure untouched.
     */
    public int exposureLevel = 0;
    /**
     * Set when continuous picture focus is missing but FOCUS_MODE_AUTO exists, and it starts the
     * periodic autofocus timer.
     */
    public boolean needsAutoFocus = false;
    /**
     * Three picture sizes from largest to smallest, filled by configureAndStartPreview when
     * picture sizes qualify.
     */
    public Camera.Size pictureSizeSmall;
    public Camera.Size pictureSizeMedium;
    public Camera.Size pictureSizeLarge;
    /**
     * Replaced by a new Timer before each scheduling, since a cancelled java.util.Timer rejects
     * new tasks with IllegalStateException.
     */
    public Timer autoFocusTimer = new Timer();

    /**
     * The context must be an Activity, or the cast throws ClassCastException; the activity is
     * later read for the display rotation. Registering the holder callback lets the surface
     * lifecycle open and release the camera.
     */
    public CameraPreview(Context context, int width, int height, int mode) {
        super(context);

        this.activity = (Activity) context;
        this.screenWidth = width;
        this.screenHeight = height;
        this.mode = mode;
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    /**
     * Needs an open camera already attached to the surface, as surfaceCreated provides. It picks
     * sizes, then sets focus, orientation and the frame callback, writes the parameters, starts
     * the preview and finally reports the sizes.
     */
    public void configureAndStartPreview() {
        //camera parameter setting
        Camera.Parameters cameraParameters = this.camera.getParameters();
        List<Camera.Size> previewSizeSet = cameraParameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizeSet = cameraParameters.getSupportedPictureSizes();

        CameraSizes cameraSizes = new CameraSizes();

        int targetWidth = this.screenWidth;
        int targetHeight = this.screenHeight;

        //preview size setting
        List<Camera.Size> previewSizeList = new ArrayList<>();

        // Example: a 1080x1920 screen gives 0.5625. A 1920x1080 screen gives 1.78, which is
        // flipped to 0.5625 below to match the height/width ratio of the camera sizes.
        double targetRatio = (double) targetWidth / (double) targetHeight;

        if (targetRatio > 1.0){
            targetRatio = (double) targetHeight / (double) targetWidth;
        }
        // First pass finds the smallest ratio gap among sizes at least 600 high. Because it starts
        // at 1, a size must be closer than 1 to count.
        double minRatio = 1;
        for (Camera.Size size : previewSizeSet){
            double ratio = (double) size.height / (double) size.width;
            double minRatioNew = Math.abs(ratio - targetRatio);
            if (size.height >= 600 && minRatioNew < minRatio){
                minRatio = Math.abs(ratio - targetRatio);
            }
        }

        // The second pass keeps every size within 0.001 of that gap, so 1280x720 and 1920x1080
        // (both 0.5625) both stay. With no qualifying size the list is empty.
        for (Camera.Size size : previewSizeSet){
            double ratio = (double) size.height / (double) size.width;
            if (size.height >= 600 && Math.abs(ratio - targetRatio) < minRatio + 0.001){
                previewSizeList.add(size);
            }
        }

        // Widest first, so index 0 is the largest candidate.
        Collections.sort(previewSizeList, new PreviewSizeComparator(cameraSizes));

        if (previewSizeList.size() > 0){
            if (previewSizeList.size() > 1){
                // Takes the first, and so widest, size inside the mode's height band. A size
                // outside the band is stored and then overwritten, so with no match the last and
                // narrowest size wins. Example, mode 222 with 1920x1080 then 1280x720: 1080 is
                // outside 600–900 and 720 is inside, so 1280x720 is chosen.
                for (Camera.Size size : previewSizeList){
                    if (this.mode == 111){
                        if (size.height > 900 && size.height < 1300){
                            this.previewWidth = size.width;
                            this.previewHeight = size.height;
                            break;
                        }
                    } else {
                        if (size.height > 600 && size.height < 900){
                            this.previewWidth = size.width;
                            this.previewHeight = size.height;
                            break;
                        }
                    }
                    this.previewWidth = size.width;
                    this.previewHeight = size.height;
                }
            } else {
                // A single candidate is used whatever its height.
                this.previewWidth = previewSizeList.get(0).width;
                this.previewHeight = previewSizeList.get(0).height;
            }
        }

        //picture size setting

        List<Camera.Size> pictureSizeList = new ArrayList<>();

        // Same two passes for picture sizes, with a minimum height of 1000 and a looser tolerance
        // of 0.01.
        double pictureMinRatio = 1;
        for (Camera.Size size : pictureSizeSet){
            double ratio = (double) size.height / (double) size.width;
            double minRatioNew = Math.abs(ratio - targetRatio);
            if (size.height >= 1000 && minRatioNew < pictureMinRatio){
                pictureMinRatio = Math.abs(ratio - targetRatio);
            }
        }

        for (Camera.Size size : pictureSizeSet){
            double ratio = (double) size.height / (double) size.width;
            if (size.height >= 1000 && Math.abs(ratio - targetRatio) < pictureMinRatio + 0.01){
                pictureSizeList.add(size);
            }
        }

        Collections.sort(pictureSizeList, new PictureSizeComparator(cameraSizes));

        if (pictureSizeList.size() > 0){

            // With one to three candidates, the sorted order fills large, medium and small; with
            // two, medium and small share the narrower size.
            if (pictureSizeList.size() == 1){
                this.pictureSizeLarge = pictureSizeList.get(0);
                this.pictureSizeMedium = pictureSizeList.get(0);
                this.pictureSizeSmall = pictureSizeList.get(0);
            }else if (pictureSizeList.size() == 2){
                this.pictureSizeLarge = pictureSizeList.get(0);
                this.pictureSizeMedium = pictureSizeList.get(1);
                this.pictureSizeSmall = pictureSizeList.get(1);
            } else if (pictureSizeList.size() == 3){
                this.pictureSizeLarge = pictureSizeList.get(0);
                this.pictureSizeMedium = pictureSizeList.get(1);
                this.pictureSizeSmall = pictureSizeList.get(2);
            } else {
                if (pictureSizeList.size() > 3){
                    // Keeps the first, and so widest, size in each band: 3000–4000 large,
                    // 2000–3000 medium, 1000–2000 small. The bounds are exclusive, so a height of
                    // exactly 2000 or 3000 fits no band.
                    for (Camera.Size size : pictureSizeList){
                        if (size.height > 3000 && size.height < 4000){
                            if (this.pictureSizeLarge == null){
                                this.pictureSizeLarge = size;
                            }
                        } else if ((size.height > 2000) && (size.height < 3000)){
                            if (this.pictureSizeMedium == null){
                                this.pictureSizeMedium = size;
                            }
                        } else if ((size.height > 1000) && (size.height < 2000)){
                            if (this.pictureSizeSmall == null){
                                this.pictureSizeSmall = size;
                            }
                        }
                    }

                    // Without a large match, the two widest sizes become large and medium,
                    // replacing any medium found in its band.
                    if (this.pictureSizeLarge == null){
                        this.pictureSizeLarge = pictureSizeList.get(0);
                        this.pictureSizeMedium = pictureSizeList.get(1);
                    }

                    // The index is (n + 1) / 2 truncated: 4 candidates give index 2, 5 give index
                    // 3.
                    if (this.pictureSizeMedium == null){
                        this.pictureSizeMedium = pictureSizeList.get((int)((pictureSizeList.size() + 1) * 0.5));
                    }

                    // Falls back to the narrowest candidate.
                    if (this.pictureSizeSmall == null){
                        this.pictureSizeSmall = pictureSizeList.get(pictureSizeList.size() - 1);
                    }
                }
            }

            // 模式 111/222/333 分别使用大/中/小拍照尺寸
            switch (this.mode){
                case 111:
                    this.pictureWidth = this.pictureSizeLarge.width;
                    this.pictureHeight =this.pictureSizeLarge.height;
                    break;
                case 222:
                    this.pictureWidth = this.pictureSizeMedium.width;
                    this.pictureHeight = this.pictureSizeMedium.height;
                    break;
                case 333:
                    this.pictureWidth = this.pictureSizeSmall.width;
                    this.pictureHeight = this.pictureSizeSmall.height;
                    break;
            }

            // Both sizes are applied only when at least one picture size qualified, and the preview
            // size only when one was chosen. Otherwise the camera keeps its own sizes.
            if (this.previewWidth > 0) {
                cameraParameters.setPreviewSize(this.previewWidth,this.previewHeight);
            }
            cameraParameters.setPictureSize(this.pictureWidth, this.pictureHeight);
        }
        // JPEG is set even when no picture size qualified.
        cameraParameters.setPictureFormat(ImageFormat.JPEG);

        // Log the chosen sizes.
        Log.e("previewSize","preWidth:" + previewWidth + ",preHeight:" + previewHeight);
        Log.e("pictureSize","pictureWidth:" + pictureWidth + ",pictureHeight:" + pictureHeight);

        // Continuous picture focus is preferred. Plain auto focus is refreshed by the timer below.
        // With neither, the focus mode is left as it is.
        List<String> focusModes = cameraParameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                this.needsAutoFocus = true;
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // Set the display orientation and a callback to get the frame data.
        int rotateDegree = this.getPreviewRotateDegree();
        this.camera.setDisplayOrientation(rotateDegree);
        this.camera.setPreviewCallback(this);

        // Start the preview. The exposure is applied after the parameters above, which would
        // otherwise overwrite it.
        this.camera.setParameters(cameraParameters);
        // setExposureCompensationLevel reads the parameters back from the camera, so it must run
        // after setParameters to keep the sizes and focus just written.
        if (this.exposureLevel != 0){
            this.setExposureCompensationLevel(this.exposureLevel);
        }
        this.camera.startPreview();
        // The array order is preview width, preview height, picture width, picture height; the
        // size listeners read indices 0 and 1.
        if (this.sizeListener != null){
            this.sizeListener.onSizeChanged(new int[]{previewWidth,previewHeight,pictureWidth,pictureHeight});
        }
        if (needsAutoFocus){
            // Runs at once and then every 2500 ms on a new timer's own thread. surfaceDestroyed
            // cancels the timer, and each run first checks for a null camera.
            autoFocusTimer.cancel();
            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reads the field once, since surfaceDestroyed can set it to null on another
                    // thread while the timer runs.
                    Camera currentCamera = camera;
                    if (currentCamera != null){
                        try{
                            currentCamera.cancelAutoFocus();
                            camera.autoFocus(null);
                        } catch (RuntimeException e){
                            Log.e("CommonCameraView","对焦异常！");
                        }

                    }
                }
            },0,2500);
        }
    }

    /**
     * 获取预览旋转角度
     * @return
     */
    private int getPreviewRotateDegree() {
        // Returns the clockwise degrees for setDisplayOrientation, from the display rotation and a
        // camera's sensor orientation.
        int result;
        int degrees = 0;
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getOrientation();

        // A rotation value outside the four constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        /**
         * 后置camera :Camera.CameraInfo.CAMERA_FACING_BACK = 0
         */
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.getCameraInfo(1, cameraInfo);
            // The front formula adds and then mirrors: sensor 270 at rotation 0 gives 270, then
            // (360 - 270) % 360 = 90.
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Reads the sensor orientation of camera id 0, the id that surfaceCreated passes to
            // Camera.open.
            Camera.getCameraInfo(0, cameraInfo);
            // The back formula subtracts: sensor 90 gives 90 at rotation 0 and 0 at rotation 90.
            // Adding 360 keeps the result non-negative.
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Returns true only with an open camera, non-null parameters and a device that reports
     * FEATURE_CAMERA_FLASH. modeIndex must be 0 to 3 or the array access throws, and a
     * RuntimeException from setParameters is not caught here.
     */
    public boolean setFlashMode(int modeIndex) {

        if (this.camera == null) {
            return false;
        } else {
            Camera.Parameters parameters = this.camera.getParameters();
            if (parameters == null) {
                return false;
            } else if (this.getContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                parameters.setFlashMode(this.flashModes[modeIndex]);
                this.camera.setParameters(parameters);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * setTakePicture checks this for "MI" to skip the autofocus step.
     */
    public String getSystemModel() {
        return Build.MODEL;
    }

    public int getVersion() {
        return 2;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (this.previewFrameListener != null) {
            this.previewFrameListener.onFrame(bytes);
        }
    }

    /**
     * Maps level to a compensation index of about max/4 per level, clamped to [min, max]. Example:
     * max 4 and step 0.5 give (int)(4 / 0.5) = 8, then 8 / 4 = 2, so value = 2 * 0.5 * level =
     * level; level 3 gives 3, and level 10 is clamped to 4. A RuntimeException is logged, not
     * thrown.
     */
    public void setExposureCompensationLevel(int level) {
        try {
            if (this.camera != null) {
                this.cameraParameters = this.camera.getParameters();
                int min = this.cameraParameters.getMinExposureCompensation();
                int max = this.cameraParameters.getMaxExposureCompensation();
                float step = this.cameraParameters.getExposureCompensationStep();
                float value = (int)((float)max / step) / 4 * (step * (float)level);
                if (value < (float)min) {
                    value = (float)min;
                } else if (value > (float)max) {
                    value = (float)max;
                }

                this.cameraParameters.setExposureCompensation((int)value);
                this.camera.setParameters(this.cameraParameters);
            }
        } catch (RuntimeException e) {
            Log.e("CommonCameraView", "曝光补偿设置异常！");
        }

    }

    /**
     * Only stores the level. It is applied the next time configureAndStartPreview runs, and 0
     * means no change.
     */
    public void setInitExposureCompensationLevel(int level) {
        this.exposureLevel = level;
    }

    public void setOnCameraSizeListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    public void setOnPreviewFrameListener(PreviewFrameListener listener) {
        this.previewFrameListener = listener;
    }

    /**
     * Read at each setTakePicture call.
     */
    public void setOnShutter(boolean shutterEnabled) {
        this.shutterEnabled = shutterEnabled;
    }

    /**
     * The zoom index is maxZoom * level / 20 in integer math, so levels 0 to 20 span the full
     * range: maxZoom 30 and level 7 give 210 / 20 = 10. A RuntimeException is logged, not thrown.
     */
    public void setSeekNumber(int level) {
        try {
            if (this.camera != null) {
                this.cameraParameters = this.camera.getParameters();
                int zoom = this.cameraParameters.getMaxZoom() * level / 20;
                Log.e(String.valueOf(level), String.valueOf(zoom));
                this.cameraParameters.setZoom(zoom);
                this.camera.setParameters(this.cameraParameters);
            }
        } catch (RuntimeException e) {
            Log.e("CommonCameraView", "调节焦距异常！");
        }

    }


    /**
     * 快门回调，播放提示音
     *
     * */
    public ToneGenerator toneGenerator;
    /**
     * Passed to takePicture only when shutterEnabled is true.
     */
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // One ToneGenerator is created on the first shutter event and reused after that.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 0);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    };

    /**
     * Switches to FOCUS_MODE_AUTO when supported, which also replaces continuous focus for later
     * frames. Then, unless Build.MODEL contains "MI", one autofocus runs and the picture is taken
     * only if it succeeds. A failed focus takes no picture and never calls callback. callback
     * receives the JPEG data.
     */
    public void setTakePicture(final Camera.PictureCallback callback) {
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            this.camera.setParameters(parameters);
            if (!this.getSystemModel().contains("MI")) {
                try {
                    this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera focusedCamera) {
                            if (success) {
                                CameraPreview.this.camera.takePicture(CameraPreview.this.shutterEnabled ? CameraPreview.this.shutterCallback: null, null, callback);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // If autoFocus throws, the picture is taken at once without focusing.
                    this.camera.takePicture(this.shutterEnabled ? this.shutterCallback : null, null, callback);
                }
            } else {
                this.camera.takePicture(this.shutterEnabled ? this.shutterCallback : null, null, callback);
            }
        }

    }

    /**
     * Size changes are ignored; sizes are chosen only when the surface is created.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Opens camera id 0 only when none is open, then attaches this surface. On failure, a
        // half-opened camera is released, sizeListener gets null, which the listeners treat as
        // missing camera access, and the preview is not configured.
        if (this.camera == null) {
            try {
                this.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                this.camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
                if (this.camera != null) {
                    this.camera.release();
                    this.camera = null;
                }

                if (this.sizeListener != null) {
                    this.sizeListener.onSizeChanged(null);
                }

                Log.e("CommonCameraView", "提示相机权限为打开");
                return;
            }
        }

        this.configureAndStartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The timer is cancelled first so no further autofocus is scheduled, and the frame
        // callback is cleared before stopping. Setting camera to null lets the next surfaceCreated
        // open it again.
        autoFocusTimer.cancel();
        if (this.camera != null) {
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    /**
     * Receives each raw preview frame buffer.
     */
    public interface PreviewFrameListener {
        void onFrame(byte[] data);
    }

    /**
     * Receives preview width, preview height, picture width and picture height, or null when the
     * camera could not be opened.
     */
    public interface SizeListener {
        void onSizeChanged(int[] sizes);
    }
}
