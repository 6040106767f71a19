/*
 * Handles the sizes reported by CameraPreview for a CameraVinActivity. A non-null array sets the
 * activity's preview size, marks the camera ready and registers the activity for preview frames,
 * then shrinks the frame view to match the preview's aspect ratio. A null array, sent when the
 * camera could not be opened, shows a short toast.
 */
package app.vin;

import app.camera.CameraPreview;

import android.view.ViewGroup;
import android.widget.Toast;

import com.etop.activity.CameraVinActivity;

public class CameraSizeListener implements CameraPreview.SizeListener {
    public final CameraVinActivity activity;

    public CameraSizeListener(CameraVinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int[] sizes) {
        if (sizes != null){

            activity.previewWidth = sizes[0];
            activity.previewHeight =  sizes[1];
            activity.setCameraReady(true);
            activity.cameraView.setOnPreviewFrameListener(activity);

            // 按预览宽高比调整视图高度
            double previewRatio = activity.previewHeight / (double) activity.previewWidth;
            double frameRatio = activity.frameWidth / (double) activity.frameHeight;

            // Only a preview ratio larger than the frame's shrinks the view; it is never made
            // taller.
            if (Math.abs(previewRatio - frameRatio) > 0) {
                if (previewRatio > frameRatio) {
                    ViewGroup.LayoutParams lp = activity.frameView.getLayoutParams();
                    lp.height = (int) (activity.frameWidth / previewRatio);
                    activity.frameView.setLayoutParams(lp);
                    // Stored back so later code sees the new frame height.
                    activity.frameHeight = lp.height;
                }
            }

        } else {
            Toast.makeText(activity, "请开启相机权限",Toast.LENGTH_SHORT).show();
        }
    }
}
