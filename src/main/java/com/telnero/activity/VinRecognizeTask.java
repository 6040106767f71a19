/*
 * Recognizes a VIN from one camera frame off the UI thread. It decodes the frame bytes at a
 * reduced sample size, rotates the image 90 degrees and saves it as a JPEG file. It then scales
 * the activity's recognition rectangle from screen to bitmap coordinates and runs the VIN engine
 * on that file. On success it stores the result and rule code, saves the engine's 400x80 thumbnail
 * and a crop of the recognition area, and deletes the full frame. Results are left in fields of
 * the holder's activity, then a UI-thread step returns them in an Intent and finishes that
 * activity.
 */
package com.telnero.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.etop.activity.CameraVinActivity;
import com.etop.vin.VINAPI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import util.AssetCopier;
import util.LicenseConfig;

/**
 * vin码识别线程
 */
public class VinRecognizeTask implements Runnable {

    /**
     * Only holder.activity is used, as the source of preview and screen sizes, the engine and the
     * recognition rectangle, and as the place results are written.
     */
    public final CameraVinActivity.CaptureCallback holder;
    /**
     * Encoded image bytes, decoded below with BitmapFactory.decodeByteArray.
     */
    public final byte[] imageData;

    public VinRecognizeTask(CameraVinActivity.CaptureCallback holder, byte[] imageData) {
        this.holder = holder;
        this.imageData = imageData;
    }

    @Override
    public void run() {
        int retVal;
        FileOutputStream frameStream = null;
        // This one path is written here, passed to the engine, deleted after a successful
        // recognition, and returned as the area image after a failed one if it was written.
        String originalImg = LicenseConfig.savePath + AssetCopier.getImageFileName("VIN"); // 输入图像文件名称
        float scale;//切图比例
        Bitmap baseImage = null;

        File originalFile = new File(originalImg);
        try {
            originalFile.createNewFile();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each decoded dimension is divided by this sample size, so the bitmap and everything
            // derived from it are smaller than the raw frame.
            options.inSampleSize = AssetCopier.calculateSampleSize(this.holder.activity.previewHeight,
                    this.holder.activity.previewWidth);

            frameStream = new FileOutputStream(originalFile);
            // 将相机原始数据保存
            baseImage = BitmapFactory.decodeByteArray(imageData, 0,
                    imageData.length, options);

            /* 旋转90度，宽高切换为包含取景框的大小 */
            Matrix matrixRotate = new Matrix();
            matrixRotate.setRotate(90);
            // The 90 degree rotation swaps width and height, so the height used for the scale
            // below is the decoded frame's width.
            baseImage = Bitmap.createBitmap(baseImage, 0, 0,
                    baseImage.getWidth(), baseImage.getHeight(), matrixRotate, true);
            baseImage.compress(Bitmap.CompressFormat.JPEG, 100, frameStream);
            frameStream.flush();
            frameStream.close();
        } catch (Exception e) {
            // After a failed write or a frame that decodes to nothing, the partial file is removed
            // and recognition still runs on the file path. The rectangle is only rescaled when a
            // bitmap was decoded.
            e.printStackTrace();
            originalFile.delete();
        } finally {
            CloseUtils.closeIOQuietly(frameStream);
        }

        /* 按比例还原为原始图像获取的bitmap大小，再进行扫描*/
        if (baseImage != null) {
            // 页面扫描框大小  和  图片的大小  的等比例倍数
            scale = (float) baseImage.getHeight() / this.holder.activity.screenHeight;
            // 扫描框右边界取图像宽度
            this.holder.activity.recogArea[2] = baseImage.getWidth() - 3;
            /* 按照等比例放大图片 */
            this.holder.activity.recogArea[1] *= scale;
            // Compound assignment on the int rectangle truncates the product. For example, bitmap
            // height 1920 and screenHeight 1280 give scale 1.5, so a top of 401 becomes 601.
            this.holder.activity.recogArea[3] *= scale;
        }
        //扫描
        VINAPI vinApi = this.holder.activity.vinApi;
        // The rectangle is passed as left, top, right, bottom. A return of 0 is taken as success,
        // and any other value is reported in the failure message.
        retVal = vinApi.VinRecogFile(originalImg, this.holder.activity.recogArea[0],
                this.holder.activity.recogArea[1], this.holder.activity.recogArea[2],
                this.holder.activity.recogArea[3]);

        // The rule code stays -1 unless recognition returned 0.
        int vinRule = -1;
        if (retVal == 0) {
            // 获得识别结果
            this.holder.activity.recogResult = this.holder.activity.vinApi.VinGetResult();
            vinRule = this.holder.activity.vinApi.VinGetVinRuleResult();

            /* 保存截取的图片 */
            File dir = new File(LicenseConfig.savePath);
            // 保存缩略图
            if (dir.exists() && dir.isDirectory()) {
                int imgWidth = 400;
                int imgHeight = 80;
                // The engine fills this 400*80 = 32000-pixel buffer, matching the bitmap
                // dimensions below.
                int[] imgData = new int[imgWidth * imgHeight];
                // 保存最后一帧的扫描图片数据
                this.holder.activity.vinApi.VinGetRecogImgData(imgData);

                Bitmap bitmap = Bitmap.createBitmap(imgData, imgWidth, imgHeight, Bitmap.Config.RGB_565);
                String savedPath = "";
                File file;
                FileOutputStream stream = null;
                try {
                    file = new File(LicenseConfig.savePath, AssetCopier.getImageFileName("VIN"));
                    file.createNewFile();
                    savedPath = file.toString();
                    stream = new FileOutputStream(file);
                    OutputStream buffered = new BufferedOutputStream(stream);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, buffered);
                    buffered.flush();
                    buffered.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeIOQuietly(stream);
                }
                // The path is set only after the file was created, so a failed write before that
                // leaves it unset.
                this.holder.activity.thumbImgPath = savedPath;
            }
            // 保存识别区域图片
            if (baseImage != null && dir.exists() && dir.isDirectory()) {
                // The crop is (right-left) by (bottom-top). For example, left 0, right 1077, top
                // 601 and bottom 901 give a 1077x300 region.
                Bitmap bitmap = Bitmap.createBitmap(baseImage,
                        this.holder.activity.recogArea[0],
                        this.holder.activity.recogArea[1],
                        this.holder.activity.recogArea[2]
                                - this.holder.activity.recogArea[0],
                        this.holder.activity.recogArea[3]
                                - this.holder.activity.recogArea[1]);
                String savedPath = "";
                File file;
                FileOutputStream stream = null;
                try {
                    file = new File(LicenseConfig.savePath, AssetCopier.getImageFileName("VIN_Y"));
                    file.createNewFile();
                    savedPath = file.toString();
                    stream = new FileOutputStream(file);
                    OutputStream buffered = new BufferedOutputStream(stream);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, buffered);
                    buffered.flush();
                    buffered.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseUtils.closeIOQuietly(stream);
                }
                this.holder.activity.areaImgPath = savedPath;
            }
            if (originalFile.exists()) {
                if (!originalFile.delete())// 删除原始图像
                {
                    Log.e("VinCameraActivity", "清空缓存失败");
                }
            }
        } else { // 识别失败时返回原图路径，原图未能保存时为空
            this.holder.activity.recogResult = "识别失败,图像中未发现VIN码 errocode = " + retVal;
            this.holder.activity.areaImgPath = originalFile.exists() ? originalImg : "";
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        int finalVinRule = vinRule;
        // Dismissing the dialog and finishing the activity are done on the UI thread.
        this.holder.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = holder.activity.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent result = new Intent();
                result.putExtra("vinResult", holder.activity.recogResult); // --------------<param1> 识别结果 VIN
                result.putExtra("vinRule", finalVinRule); //-------------<param2> VIN 规则
                // --------------<param3> 过程文件 图像扫描图片路径
                result.putExtra("vinAreaPath", holder.activity.areaImgPath);
                // --------------<param4> 过程文件 缩略图扫描图片路径
                result.putExtra("vinThumbPath", holder.activity.thumbImgPath);
                // --------------<param5> VinRecogFile 函数返回值
                result.putExtra("recogCode", retVal);
                // The result is RESULT_OK even after a failed recognition, so callers tell
                // outcomes apart by recogCode and vinRule.
                holder.activity.setResult(Activity.RESULT_OK, result);
                holder.activity.finish();
            }
        });

    }
}
