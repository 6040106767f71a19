/*
 * Crop screen started with an imgpath extra. onCreate first decodes only the picture's bounds, to
 * place the recognition area on the middle fifth of its height, and then shows the full picture.
 * Confirm runs recognize, which gives that area of the file to the VINAPI engine and returns
 * RESULT_OK with text, rule, code and path before closing.
 */
package com.etop.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.etop.vin.VINAPI;
import com.evmeto.dorteren.R;

/** 裁剪识别: shows the picture at imgpath; on confirm the engine reads its middle band and the result is returned. */
public class CropActivity extends AppCompatActivity {
    public String imgPath;
    /** left, top, right, bottom of the recognition area in the picture */
    public int[] recogArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        imgPath = getIntent().getStringExtra("imgpath");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, bounds);
        // For a 4000x3000 picture, the area is 0, 1200, 4000, 1800.
        recogArea = new int[]{0, bounds.outHeight * 2 / 5, bounds.outWidth, bounds.outHeight * 3 / 5};
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(BitmapFactory.decodeFile(imgPath));
        findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recognize();
            }
        });
    }

    public void recognize() {
        VINAPI vinApi = VINAPI.b();
        int ret = vinApi.VinRecogFile(imgPath, recogArea[0], recogArea[1], recogArea[2], recogArea[3]);
        Intent result = new Intent();
        // A nonzero code means failure: the text then holds an error message with the code
        // appended, and vinRule is -1.
        result.putExtra("vinResult", ret == 0 ? vinApi.VinGetResult() : "识别失败,图像中未发现VIN码 errocode = " + ret);
        result.putExtra("vinRule", ret == 0 ? vinApi.VinGetVinRuleResult() : -1);
        result.putExtra("recogCode", ret);
        result.putExtra("vinAreaPath", imgPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
