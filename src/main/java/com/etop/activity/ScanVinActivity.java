/*
 * Scan-mode VIN screen on top of the photo screen: the shutter is hidden, ScanSizeListener is
 * used, and preview frames are recognized. A frame that arrives while the camera is ready and no
 * frame is in progress is turned from NV21 into JPEG, written to a temporary file under savePath,
 * read by the engine over the whole frame, and then deleted. A hit passes the JPEG bytes to
 * VinRecognizeTask as a taken picture would; a miss lets the next frame try.
 */
package com.etop.activity;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.view.View;

import app.camera.CameraPreview;
import app.vin.ScanSizeListener;

import com.evmeto.dorteren.R;
import com.telnero.activity.VinRecognizeTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.AssetCopier;
import util.LicenseConfig;

/** 扫描识别VIN码: each preview frame goes to the engine; a recognized frame returns the same result as a photo. */
public class ScanVinActivity extends CameraVinActivity {
    /**
     * Set by the frame callback and cleared on the worker thread, hence volatile; it keeps
     * recognition to one frame at a time.
     */
    public volatile boolean recognizing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.camera_shutter).setVisibility(View.GONE);
    }

    @Override
    protected CameraPreview.SizeListener sizeListener() {
        return new ScanSizeListener(this);
    }

    @Override
    public void onFrame(final byte[] data) {
        if (recognizing || !cameraReady) return;
        recognizing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                new YuvImage(data, ImageFormat.NV21, previewWidth, previewHeight, null)
                        .compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, jpeg);
                File frame = new File(LicenseConfig.savePath, AssetCopier.getImageFileName("VIN_F"));
                int ret;
                try (FileOutputStream out = new FileOutputStream(frame)) {
                    jpeg.writeTo(out);
                    ret = vinApi.VinRecogFile(frame.getPath(), 0, 0, previewWidth, previewHeight);
                } catch (IOException e) {
                    ret = -1;
                }
                frame.delete();
                // After a hit, recognizing stays true, so no more frames start while the result is
                // handled.
                if (ret == 0) new VinRecognizeTask(new CaptureCallback(ScanVinActivity.this), jpeg.toByteArray()).run();
                else recognizing = false;
            }
        }).start();
    }
}
