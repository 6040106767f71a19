/*
 * Photo-mode VIN screen. onCreate sizes the frame to the screen, marks a horizontal band as the
 * recognition area, puts a mode-222 CameraPreview into camera_frame and wires the shutter. The
 * listener returned by sizeListener is what changes cameraReady, and until it does, the shutter
 * does nothing. A taken picture reaches CaptureCallback, which shows a progress dialog and runs
 * VinRecognizeTask on a new thread. Subclasses change the mode by overriding sizeListener and
 * onFrame.
 */
package com.etop.activity;

import android.app.ProgressDialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.CameraPreview;
import app.vin.CameraSizeListener;

import com.etop.vin.VINAPI;
import com.evmeto.dorteren.R;
import com.telnero.activity.VinRecognizeTask;

/** 拍照识别VIN码: the shutter takes a picture, and VinRecognizeTask recognizes it and returns the result. */
public class CameraVinActivity extends AppCompatActivity implements CameraPreview.PreviewFrameListener {
    public int previewWidth;
    public int previewHeight;
    public int screenWidth;
    public int screenHeight;
    public int frameWidth;
    public int frameHeight;
    /** left, top, right, bottom of the recognition area on the screen */
    public int[] recogArea;
    public VINAPI vinApi;
    public String recogResult = "";
    public String thumbImgPath = "";
    public String areaImgPath = "";
    public ProgressDialog progressDialog;
    public CameraPreview cameraView;
    public View frameView;
    public boolean cameraReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_vin);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // frameWidth and frameHeight start at the screen size, and the size listener may shrink
        // frameHeight later; for example, a 1280x720 preview on a 1080x2400 frame gives 1920.
        screenWidth = frameWidth = metrics.widthPixels;
        screenHeight = frameHeight = metrics.heightPixels;
        // 屏幕中间的横条为识别区域
        recogArea = new int[]{0, screenHeight * 2 / 5, screenWidth, screenHeight * 3 / 5};
        vinApi = VINAPI.b();
        frameView = findViewById(R.id.camera_frame);
        // Mode 222 controls which preview and picture sizes the preview picks; from the test's
        // lists, it picks a 1280x720 preview and a 4096x2304 picture.
        cameraView = new CameraPreview(this, screenWidth, screenHeight, 222);
        cameraView.setOnCameraSizeListener(sizeListener());
        ((ViewGroup) frameView).addView(cameraView);
        findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses made before the size callback are ignored, and each accepted press
                // creates a new CaptureCallback.
                if (cameraReady) cameraView.setTakePicture(new CaptureCallback(CameraVinActivity.this));
            }
        });
    }

    /**
     * Called from onCreate before the preview is added, so an override runs while the subclass's
     * own onCreate has not yet gone past super.onCreate.
     */
    protected CameraPreview.SizeListener sizeListener() {
        return new CameraSizeListener(this);
    }

    public void setCameraReady(boolean ready) {
        cameraReady = ready;
    }

    /** The photo screen recognizes the picture it takes, not the preview frames. */
    @Override
    public void onFrame(byte[] data) {
    }

    public static class CaptureCallback implements Camera.PictureCallback {
        public final CameraVinActivity activity;

        public CaptureCallback(CameraVinActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.recognizing));
            new Thread(new VinRecognizeTask(this, data)).start();
        }
    }
}
