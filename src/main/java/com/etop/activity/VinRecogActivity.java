/*
 * Picture-pick VIN screen. On first creation it opens the system picker. onActivityResult copies
 * the chosen image to a new file under savePath, shows it, and starts VinOcrTask on a thread
 * behind a progress dialog. Results are stored through the static setters, and showResult returns
 * RESULT_OK with text, code and both paths, then closes. A cancelled pick or a failed copy closes
 * the screen without setting a result.
 */
package com.etop.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.common.util.AppUtils;
import app.vin.VinOcrTask;

import com.evmeto.dorteren.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import util.AssetCopier;
import util.LicenseConfig;

/** 图片识别: the user picks a picture, VinOcrTask has the server read it, and showResult returns the result. */
public class VinRecogActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    /**
     * Defaults until a result is stored: a failure text and code -1.
     */
    public String resultText = "识别失败";
    public int resultCode = -1;
    public String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_recog);
        // Skipped on re-creation, so a rotation does not open the picker a second time.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        File picture = new File(LicenseConfig.savePath, AssetCopier.getImageFileName("VIN_P"));
        // savePath may not exist yet; without mkdirs the copy would fail and end in the not-found
        // toast.
        picture.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            AssetCopier.copy(in, picture);
        } catch (IOException | RuntimeException e) {
            AppUtils.showToast(this, "找不到图片");
            finish();
            return;
        }
        picturePath = picture.getPath();
        ((ImageView) findViewById(R.id.recog_image)).setImageBitmap(BitmapFactory.decodeFile(picturePath));
        progressDialog = ProgressDialog.show(this, null, getString(R.string.recognizing));
        new Thread(new VinOcrTask(this, picturePath)).start();
    }

    /**
     * Static setters that take the activity, so code holding it can record a result; they only
     * store values and do not close the screen.
     */
    public static void setResultText(VinRecogActivity activity, String text) {
        activity.resultText = text;
    }

    public static void setResultCode(VinRecogActivity activity, int code) {
        activity.resultCode = code;
    }

    public void showResult(String text, String areaPath, String thumbPath, int code) {
        Intent result = new Intent();
        result.putExtra("vinResult", text);
        result.putExtra("recogCode", code);
        result.putExtra("vinAreaPath", areaPath);
        result.putExtra("vinThumbPath", thumbPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
