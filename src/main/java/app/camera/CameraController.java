/*
 * Drives a Camera2 camera from setup through preview, still capture and optional video recording.
 * setupCamera resolves the camera id, picks preview and capture sizes from the stream
 * configuration map and builds two ImageReaders; openCamera then leads through deviceStateCallback
 * to createPreviewRequest and createPreviewSession on a background handler thread. Preview frames
 * are packed into byte arrays for the preview listener, while a still capture rebuilds the session
 * with the capture reader's surface and, once it completes, rebuilds the preview session. The
 * steps share mutable state (cameraDevice, requestBuilder, outputSurfaces, captureSession,
 * readyForCapture, sessionClosed), so setupCamera must run before openCamera, and the
 * TextureView's SurfaceTexture must exist before the preview request is built.
 */
package app.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecognizeTask;
import com.telnero.view.OcrProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraController {

    public final Context context;



    /**
     * Filled by chooseSizes. Each stays 0 when no size passes the height and ratio filters, and
     * those values are passed unchanged to the ImageReaders and to setDefaultBufferSize.
     */
    public int previewWidth, previewHeight, captureWidth, captureHeight;
    /**
     * presetType picks the size bands. 101 prefers preview heights between 900 and 1300 and any
     * other value prefers 600 to 900. For capture, 102 picks the medium size, 103 the small size
     * and anything else the large size.
     */
    public final int viewWidth, viewHeight, presetType;
    /**
     * Surfaces the next capture session is created with. createPreviewRequest replaces the list,
     * and startStillCapture and addRecordingTargets append to it.
     */
    public List<Surface> outputSurfaces;
    public MediaRecorder recorder;
    public File videoFile;
    public PreviewFrameListener previewFrameListener;
    public PictureListener pictureListener;
    /**
     * createPreviewRequest throws NullPointerException while this is 1. The constructor always
     * sets it to 2.
     */
    public int sessionState = 1;
    /**
     * Used for the preview reader and the preview size lookup. YUV_420_888 frames are repacked
     * plane by plane, and any other format copies plane 0 as is.
     */
    public int imageFormat = ImageFormat.JPEG;
    public String cameraId = "0";
    /**
     * 0 previews into previewReader as well as the TextureView, 1 uses the TextureView only, and 2
     * also records through the MediaRecorder. Any other value is handled like 1.
     */
    public int recordMode = 1;

    /**
     * These interfaces declare no methods. The fields typed by them are cast to
     * CameraEventListener where they are used, so an assigned listener must also be that type or
     * the cast throws ClassCastException.
     */
    public interface PreviewFrameListener {
    }

    public interface PictureListener {
    }

    public interface CameraSizeListener {
    }
    public CameraCharacteristics characteristics;
    public TextureView previewView;
    public CameraSizeListener cameraSizeListener;
    /**
     * Shared by preview, torch, still capture and recording. Whichever method last replaced it
     * decides which settings the next repeating request carries.
     */
    public CaptureRequest.Builder requestBuilder; // 拍照请求构建器
    public Size smallSize;
    public Size largeSize;
    public Size mediumSize;
    /**
     * Gates startStillCapture so that a new capture starts only after the previous one ended.
     * It is cleared when a capture begins and set again when it completes or fails.
     */
    public boolean readyForCapture = true;

    /**
     * Returns to preview after a still capture. It re-enables capture, rebuilds the preview
     * request and then creates a fresh preview session on the same device.
     */
    public final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            readyForCapture = true;
            try {
                // createPreviewRequest replaces outputSurfaces, so the capture reader's surface
                // added by startStillCapture is not part of the new preview session.
                createPreviewRequest();
            } catch (CameraAccessException e) {
                throw new RuntimeException(e);
            }
            // This must be cleared before the new session is configured, because
            // startRepeatingRequest does nothing while sessionClosed is true.
            sessionClosed = false;
            createPreviewSession(cameraDevice);


        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            readyForCapture = true;
        }
    };

    /**
     * Only stores settings and opens nothing. cameraId goes through String.valueOf, so a null id
     * becomes the text "null", which setupCamera then replaces with the first listed camera.
     */
    public CameraController(Context context, int viewWidth, int viewHeight, String cameraId, int presetType, int recordMode, int imageFormat, TextureView textureView) {

        this.context = context;
        this.previewView = textureView;
        this.cameraId = String.valueOf(cameraId);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.presetType = presetType;
        this.recordMode = recordMode;
        this.imageFormat = imageFormat;
        this.sessionState = 2;


    }


    /**
     * Picks sizes in two passes per stream. The first pass finds the smallest difference between a
     * size's height/width and the view's short/long ratio among sizes tall enough. The second pass
     * keeps every size within a small tolerance of that best difference.
     */
    public final void chooseSizes(@NonNull CameraManager manager, String cameraId) throws CameraAccessException {
        // 获取相机特性
        characteristics = manager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // Without a stream map nothing is chosen and the size fields keep their current values.
        if (map == null) {

            return;
        }
        // 选择预览尺寸
        Size[] sizes = map.getOutputSizes(imageFormat);
        SizeOrder sizeOrder = new SizeOrder();
        if (sizes == null) {
            return;
        }
        List<Size> sizeList = Arrays.asList(sizes);
        // Used as the minimum accepted height, so sizes under 600 px are never preview candidates.
        int maxSize = 600; // 最小限制为600
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        double difference = 1.0;
        List<Size> choices = new ArrayList<>();
        // Orientation-independent target ratio. A 1080x2340 view and a 2340x1080 view both give
        // 1080/2340 ≈ 0.4615. A 1920x1080 option then scores 1080/1920 = 0.5625, a difference of
        // about 0.101.
        double ratio = (double) viewWidth / (double) viewHeight;
        if (ratio > 1) {
            ratio = (double) viewHeight / (double) viewWidth;
        }
        // difference starts at 1.0, so only sizes whose ratio is within 1.0 of the target can set
        // the best value.
        for (Size option : sizeList) {
            double size = (double) option.getHeight() / (double) option.getWidth();
            double ratioDifference = Math.abs(size - ratio);
            if (option.getHeight() >= maxSize && ratioDifference < difference) {
                difference = ratioDifference;
            }
        }
        for (Size option : sizeList) {
            double size = (double) option.getHeight() / (double) option.getWidth();
            double ratioDifference = Math.abs(size - ratio);
            // The 0.001 tolerance keeps every size sharing the best ratio. For example, 1920x1080
            // and 1280x720 both score 0.5625 and both stay.
            if (option.getHeight() >= maxSize && ratioDifference < difference + 0.001) {
                choices.add(option);
            }
        }
        choices.sort(new PreviewSizeComparator(sizeOrder));

        if (!choices.isEmpty()) {
            if (choices.size() > 1) {
                // The first size in sorted order whose height falls inside the preset band wins
                // and ends the loop. If none does, each iteration overwrites the fields, so the
                // last sorted candidate is used.
                for (Size size : choices) {
                    if (presetType == 101) {

                        if (size.getHeight() > 900 && size.getHeight() < 1300) {

                            previewWidth = size.getWidth();
                            previewHeight = size.getHeight();

                            break;
                        }
                        previewWidth = size.getWidth();
                        previewHeight = size.getHeight();

                    } else {
                        if (size.getHeight() > 600 && size.getHeight() < 900) {
                            previewWidth = size.getWidth();
                            previewHeight = size.getHeight();
                            break;
                        }
                        previewWidth = size.getWidth();
                        previewHeight = size.getHeight();
                    }
                }
            } else {
                // A single candidate is used even when its height is outside the preset band.
                previewWidth = choices.get(0).getWidth();
                previewHeight = choices.get(0).getHeight();
            }

        }
        // 选择捕获尺寸
        Size[] outputSizes = map.getOutputSizes(ImageFormat.JPEG);
        if (outputSizes == null) {

            return;
        }
        sizeList = Arrays.asList(outputSizes);
        viewWidth = this.viewWidth;
        viewHeight = this.viewHeight;
        // Capture candidates need a height of at least 1000 and use a looser ratio tolerance of
        // 0.01.
        maxSize = 1000;
        difference = 1.0;
        choices = new ArrayList<>();
        ratio = (double) viewWidth / (double) viewHeight;
        if (ratio > 1) {
            ratio = (double) viewHeight / (double) viewWidth;
        }
        for (Size option : sizeList) {
            double size = (double) option.getHeight() / (double) option.getWidth();
            double ratioDifference = Math.abs(size - ratio);
            if (option.getHeight() >= maxSize && ratioDifference < difference) {
                difference = ratioDifference;
            }
        }
        for (Size option : sizeList) {
            double size = (double) option.getHeight() / (double) option.getWidth();
            double ratioDifference = Math.abs(size - ratio);
            if (option.getHeight() >= maxSize && ratioDifference < difference + 0.01) {
                choices.add(option);
            }
        }
        choices.sort(new CaptureSizeComparator(sizeOrder));
        if (!choices.isEmpty()) {
            // With one to three candidates they are assigned in sorted order. One candidate fills
            // all three slots, and two candidates share the second between medium and small.
            if (choices.size() == 1) {
                largeSize = choices.get(0);
                smallSize = mediumSize = choices.get(0);
            } else if (choices.size() == 2) {
                largeSize = choices.get(0);
                smallSize = mediumSize = choices.get(1);
            } else if (choices.size() == 3) {
                largeSize = choices.get(0);
                mediumSize = choices.get(1);
                smallSize = choices.get(2);
            } else if (choices.size() > 3) {
                // With more than three candidates, the first size in sorted order in each height
                // band (3000–4000, 2000–3000, 1000–2000, bounds excluded) fills large, medium and
                // small. Sizes chosen by an earlier setup are cleared first.
                largeSize = mediumSize = smallSize = null;
                for (Size choice : choices) {
                    if (choice.getHeight() > 3000 && choice.getHeight() < 4000) {
                        if (largeSize == null) {
                            largeSize = choice;
                        }
                    } else if (choice.getHeight() > 2000 && choice.getHeight() < 3000) {
                        if (mediumSize == null) {
                            mediumSize = choice;
                        }
                    } else if (choice.getHeight() > 1000 && choice.getHeight() < 2000) {
                        if (smallSize == null) {
                            smallSize = choice;
                        }
                    }
                }
                // With no size in the large band, the first two sorted candidates become large and
                // medium, replacing any medium already found.
                if (largeSize == null) {
                    largeSize = choices.get(0);
                    mediumSize = choices.get(1);
                }
                if (mediumSize == null) {
                    // Takes the middle index. With 6 candidates this is (int)(7 * 0.5) = 3.
                    mediumSize = choices.get((int) ((choices.size() + 1) * 0.5));
                }
                if (smallSize == null) {
                    smallSize = choices.get(choices.size() - 1);
                }
            }
            switch (presetType) {
                case 102: {
                    captureWidth = mediumSize.getWidth();
                    captureHeight = mediumSize.getHeight();
                    break;
                }
                case 103: {
                    captureWidth = smallSize.getWidth();
                    captureHeight = smallSize.getHeight();
                    break;
                }
                default: {
                    captureWidth = largeSize.getWidth();
                    captureHeight = largeSize.getHeight();
                    break;
                }
            }

        }
        Math.abs((double) previewHeight / previewWidth - (double) this.viewWidth / this.viewHeight);
        // Reports {previewWidth, previewHeight, captureWidth, captureHeight}. Any value left
        // unchosen is reported as 0.
        if (cameraSizeListener != null) {
            int[] cameraSize = {previewWidth, previewHeight, captureWidth, captureHeight};
            ((CameraEventListener) cameraSizeListener).setCameraSize(cameraSize);
        }

        Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

    }

    /**
     * 初始化预览/录制请求
     */
    public final void createPreviewRequest() throws CameraAccessException {
        // Replaced on every call, so surfaces from an earlier session never leak into the new one.
        outputSurfaces = new ArrayList<>();
        // Leaves requestBuilder and the session list unchanged apart from the empty list.
        if (cameraDevice == null) {

            Log.e("CameraController", "Camera ERROR: inti camerarequest failed cameraDevice is null!");
            return;
        }

        try {
            // Mode 0 adds previewReader as a target and a session surface. Mode 2 adds recorder
            // targets. The TextureView surface is added below for every mode.
            switch (recordMode) {
                case 0:
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    requestBuilder.addTarget(previewReader.getSurface());
                    outputSurfaces.add(previewReader.getSurface());
                    break;

                case 1:
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    break;
                case 2:
                    // The builder left from an earlier preview or capture is dropped, so
                    // addRecordingTargets creates a fresh TEMPLATE_RECORD builder.
                    requestBuilder = null;
                    prepareRecorder();
                    addRecordingTargets();
                    break;

                default:
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    break;
            }
        } catch (CameraAccessException e) {
            // Reinitialises and reopens the camera, but this call still continues below with the
            // current device and builder.
            setupCamera();
            openCamera(cameraId);
        }

        // Covers a failed mode 2 setup and the exception path above, so the code below always has
        // a builder to configure.
        if (requestBuilder == null) {
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        }
        if (sessionState == 1) {
            throw new NullPointerException();
        }
        // The TextureView must already have its SurfaceTexture. A null texture makes
        // setDefaultBufferSize throw NullPointerException.
        SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight);
        // The preview surface is created once and reused by later sessions. If the texture has
        // been released it is simply left out of the targets.
        if (previewSurface == null) {
            previewSurface = new Surface(surfaceTexture);
        }
        if (previewSurface.isValid()) {
            requestBuilder.addTarget(previewSurface);
            outputSurfaces.add(previewSurface);
        }


        // Continuous autofocus, a fixed 30 fps auto-exposure range and auto control mode are set
        // on the shared builder, which setTorch and startRepeatingRequest later build from.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        Range<Integer> fpsRange = new Range<>(30, 30);
        requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);

        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        requestBuilder.build();

    }


    /*打开或者关闭闪光灯*/
    public void setTorch(boolean bTorch) {
        // Needs an open device and a live session to send a new repeating request.
        if (cameraDevice == null || captureSession == null) return;

        boolean  flashSupported = Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        if (!flashSupported) {
            Log.e("Camera2", "Device does not support flash");
            return;
        }
        try {


            // The setting lives on the shared builder. Because createPreviewRequest and
            // startStillCapture replace that builder, the torch state is not carried into the
            // preview that follows a still capture.
            requestBuilder.set(CaptureRequest.FLASH_MODE,
                    bTorch ? CameraMetadata.FLASH_MODE_TORCH : CameraMetadata.FLASH_MODE_OFF);
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one.
            captureSession.setRepeatingRequest(requestBuilder.build(), null, new Handler());
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public HandlerThread backgroundThread;

    /**
     * Reacts to device state changes. Opening moves configuration onto a new background thread,
     * disconnection schedules a reconnect, and errors are only logged.
     */
    public final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        // Builds the preview request and then the session. Disconnection and IllegalStateException
        // schedule a reconnect, while other failures are only logged.
        private void configureOpenedDevice(CameraDevice camera) {
                try {
                    // Checks the field rather than the parameter because onDisconnected or onError
                    // may have cleared it before this posted task runs.
                    if (cameraDevice != null) {
                        createPreviewRequest();
                    } else {
                        Log.e("Camera2Controller", "CameraDevice is null in onOpened");
                        return;
                    }
                    createPreviewSession(camera);
                } catch (CameraAccessException e) {
                    Log.e("Camera2Controller",
                            "CameraAccessException in onOpened: " + e.getMessage(), e);
                    if (e.getReason() == CameraAccessException.CAMERA_DISCONNECTED) {
                        Log.w("Camera2Controller", "Camera disconnected during initialization");
                        scheduleReconnect(CameraController.this);
                    }
                } catch (IllegalStateException e) {
                    Log.e("Camera2Controller",
                            "IllegalStateException in onOpened: " + e.getMessage(), e);
                    scheduleReconnect(CameraController.this);
                } catch (Exception e) {
                    Log.e("Camera2Controller",
                            "Unexpected exception in onOpened: " + e.getMessage(), e);
                }
        }

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;

            // Each open starts its own HandlerThread, so request and session setup run off the
            // thread that delivered onOpened. The thread of the previous open is quit.
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
            }
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            Handler handler = new Handler(backgroundThread.getLooper());

            handler.post(() -> configureOpenedDevice(camera));
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.w("Camera2Controller", "Camera device disconnected");
            // Closes and clears the device so later calls see it as unavailable before the
            // reconnect runs.
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            scheduleReconnect(CameraController.this);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Closes the device and maps the error code to a log message. Unlike onDisconnected,
            // this does not schedule a reconnect.
            Log.e("Camera2Controller", "Camera device error: " + error);
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            String errorMessage = "未知相机错误";
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                    errorMessage = "相机被占用";
                    break;
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                    errorMessage = "达到最大相机使用数";
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    errorMessage = "相机被禁用";
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                    errorMessage = "相机设备致命错误";
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    errorMessage = "相机服务错误";
                    break;
            }
            Log.e("Camera2Controller", errorMessage);
        }
    };

    /**
     * Posts a ReconnectTask to the main Looper after 1000 ms, so it can be called from any thread.
     */
    public static void scheduleReconnect(CameraController controller) {
        Log.e("Camera2Controller", "相机连接断开，请重试");
        new Handler(Looper.getMainLooper()).postDelayed(
                new ReconnectTask(controller), 1000);
    }
    /**
     * 开始静态拍照
     */
    public final void startStillCapture() {
        // Ignores calls while a capture is pending. Without this gate, overlapping calls would
        // keep adding the capture surface and replacing the session.
        if (readyForCapture) {
            readyForCapture = false;
            try {
                // Replaces the shared builder with a still-capture request aimed only at the
                // capture reader. The session still gets every surface in outputSurfaces, so
                // preview targets stay configured.
                requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                requestBuilder.addTarget(captureReader.getSurface());
                outputSurfaces.add(captureReader.getSurface());

                // 创建拍照会话
                cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        captureSession = session;
                        try {
                            captureSession.stopRepeating();
                            captureSession.capture(requestBuilder.build(), captureCallback, null);
                        } catch (CameraAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        readyForCapture = true;
                    }
                }, null);

            } catch (CameraAccessException e) {
                e.printStackTrace();
                readyForCapture = true;
            }
        }
    }
    // 相机管理器
    public CameraManager cameraManager;

    // 图像读取器 - 预览数据
    public ImageReader previewReader;
    // 图像读取器 - 拍照数据
    public ImageReader captureReader;

    // 摄像头预览
    public Surface previewSurface;

    public CameraDevice cameraDevice;
    // 相机捕获会话
    public CameraCaptureSession captureSession;

    /**
     * Must run before openCamera, because it sets cameraManager, the sizes and both readers. An id
     * missing from the system list falls back to the first camera, and an empty list makes get(0)
     * throw.
     */
    public void setupCamera() {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            List<String> cameraList = Arrays.asList(cameraManager.getCameraIdList());
            if (!cameraList.contains(cameraId)) {
                cameraId = cameraList.get(0);
            }

            String id = cameraId;

            // 设置最佳预览和捕获尺寸
            chooseSizes(cameraManager, id);

            // 初始化图像读取器
            setupImageReaders();
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置图像读取器
     */
    public final void setupImageReaders() {
        // 初始化预览图像读取器
        previewReader = ImageReader.newInstance(
                previewWidth,       // 宽度
                previewHeight,      // 高度
                imageFormat,      // 图像格式
                1 // 缓冲区大小
        );

        // Each frame is copied into a byte array and passed to the preview listener. With a single
        // buffer, the image must be closed every time or no further frames arrive.
        previewReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                byte[] frameData = null;
                // Repacks to planar order: full Y, then U, then V at half width and height. A
                // 1920x1080 frame gives 2,073,600 + 518,400 + 518,400 = 3,110,400 bytes.
                if (imageFormat == ImageFormat.YUV_420_888) {
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        int width = image.getWidth();  // 图像宽度（如 1920）
                        int height = image.getHeight(); // 图像高度（如 1080）
                        byte[] y = PlaneConverter.copyPlane(
                                planes[0].getBuffer(),
                                planes[0].getRowStride(),
                                planes[0].getPixelStride(),
                                width,
                                height
                        );
                        byte[] u = PlaneConverter.copyPlane(
                                planes[1].getBuffer(),
                                planes[1].getRowStride(),
                                planes[1].getPixelStride(),
                                width / 2,  // U/V 平面宽度是 Y 的一半
                                height / 2  // U/V 平面高度是 Y 的一半
                        );
                        byte[] v = PlaneConverter.copyPlane(
                                planes[2].getBuffer(),
                                planes[2].getRowStride(),
                                planes[2].getPixelStride(),
                                width / 2,
                                height / 2
                        );
                        frameData = new byte[y.length + u.length + v.length];
                        System.arraycopy(y, 0, frameData, 0, y.length);
                        System.arraycopy(u, 0, frameData, y.length, u.length);
                        System.arraycopy(v, 0, frameData, y.length + u.length, v.length);
                    }
                } else {
                    // For other formats only plane 0 is copied, which holds the whole image for
                    // single-plane formats such as JPEG.
                    if (image != null) {
                        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                        frameData = new byte[buffer.remaining()];
                        buffer.get(frameData);
                    }
                }
                if (previewFrameListener != null && frameData != null) {
                    ((CameraEventListener) previewFrameListener).setPreviewFrame(frameData);
                }

                if (image != null) {
                    // Closing returns the only buffer to the reader.
                    image.close();
                }
            }
        }, new Handler());

        // 初始化拍照图像读取器
        captureReader = ImageReader.newInstance(
                captureWidth,       // 宽度
                captureHeight,      // 高度
                ImageFormat.JPEG,  // 图像格式
                1 // 缓冲区大小
        );
        // Copies each JPEG into a byte array and hands it to recognition. The picture callback
        // must be a VinCameraActivity.PictureTakenHandler, whose activity gets a progress dialog
        // while a VinRecognizeTask runs on a new thread.
        captureReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                byte[] DATA = null;
                if (image != null) {
                    ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                    DATA = new byte[buffer.remaining()];
                    buffer.get(DATA);
                }
                if (pictureListener != null && DATA != null) {
                    CameraEventListener.PictureTakenCallback callback = ((CameraEventListener) pictureListener).pictureTakenCallback;
                    if (callback != null) {
                        VinCameraActivity.PictureTakenHandler callback1 = (VinCameraActivity.PictureTakenHandler) callback;

                        callback1.activity.progressDialog = new OcrProgressDialog(callback1.activity);
                        callback1.activity.progressDialog.show();
                        new Thread(new VinRecognizeTask(callback1, DATA)).start();
                    } else {

                        Log.e("TextureCameraView", "onPictureTaken is null, cannot set camera size");
                    }


                }

                if (image != null) {
                    image.close();
                }
            }
        }, new Handler());
    }


    public String videoDir = "";

    /**
     * 准备媒体录制器
     */
    public final void prepareRecorder() {
        // An empty videoDir defaults to the app's external files directory with a trailing slash.
        if (videoDir.isEmpty()) {
            videoDir = context.getExternalFilesDir(null) + "/";
        }
        // The millisecond timestamp gives each recording its own file name.
        videoFile = new File(videoDir, "video_" + System.currentTimeMillis() + ".mp4");
        // 创建输出目录
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        // The recorder is reused across calls. reset ends a running recording and returns it to
        // its idle state before it is reconfigured.
        if (recorder == null) {
            recorder = new MediaRecorder();
        } else {
            recorder.reset();
        }

        try {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            // The video matches the preview size at a fixed 30 fps, with a 90-degree orientation
            // hint stored in the file.
            recorder.setVideoSize(previewWidth, previewHeight);
            recorder.setVideoFrameRate(30);  // 固定帧率
            recorder.setOrientationHint(90);
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("MediaRecorder", "初始化失败: " + e.getMessage());
            // On failure the recorder is dropped, and createPreviewSession then skips
            // recorder.start() because it checks for null.
            recorder = null;
        }
    }

    /**
     * 添加录制目标
     */
    public final void addRecordingTargets() throws CameraAccessException {
        // Only without an existing builder is a record template created, with previewReader added
        // as a preview target. The recorder surface is always added to both the request and the
        // session list.
        if (requestBuilder == null) {
            // 创建录制请求
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(previewReader.getSurface());
            outputSurfaces.add(previewReader.getSurface());
        }
        // 添加录制表面
        requestBuilder.addTarget(recorder.getSurface());
        outputSurfaces.add(recorder.getSurface());

    }


    @SuppressLint("MissingPermission")
    public void openCamera(String cameraId) {
        try {
            // A null handler delivers deviceStateCallback on the calling thread's Looper.
            // cameraManager comes from setupCamera, and the caller must already hold camera
            // permission.
            cameraManager.openCamera(cameraId, deviceStateCallback, null);
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * Set by a preview session's onClosed and cleared in captureCallback. While true,
     * startRepeatingRequest does nothing.
     */
    public boolean sessionClosed = false;


    /**
     * 创建预览会话
     */
    public final void createPreviewSession(CameraDevice camera) {
        try {
            // Closes the previous session before configuring the new one with the surfaces
            // prepared by createPreviewRequest.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            camera.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // 会话配置成功，开始预览
                    captureSession = session;
                    // Repeating preview starts only after configuration succeeds. In mode 2 the
                    // recorder also starts here, after its surface is live.
                    startRepeatingRequest(requestBuilder);
                    if (recordMode == 2 && recorder != null) {
                        recorder.start();
                        Log.d("MediaRecorder", "录制已开始");
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }

                @Override
                public void onReady(@NonNull CameraCaptureSession session) {
                    super.onReady(session);
                }

                @Override
                public void onClosed(@NonNull CameraCaptureSession session) {
                    super.onClosed(session);
                    // Marks the session closed so later repeating requests are skipped until
                    // captureCallback clears the flag.
                    sessionClosed = true;
                }
            }, null);
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 启动重复请求
     */
    public final void startRepeatingRequest(CaptureRequest.Builder builder) {
        try {
            // Does nothing without a live session. No result listener is passed, so per-frame
            // capture results are not observed.
            if (captureSession != null && !sessionClosed) {
                captureSession.setRepeatingRequest(builder.build(), null, new Handler());
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


}
