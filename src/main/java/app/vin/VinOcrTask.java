/*
 * Encodes the image at imagePath as Base64, puts it under the key "filedata" in builder.d next to
 * a fixed URL, and passes the builder's fields and an anonymous b_2 into the call at the end of
 * run. The three handlers write into VinRecogActivity. The Object handler stores a 17-character
 * response with code 0. The exception handler stores code -1 and a failure text. The id handler
 * dismisses the progress dialog and shows whatever result fields the activity holds.
 */
package app.vin;

import app.common.util.AppUtils;
import a.i.a.a.b.d_2;
import a.i.a.a.c.b_2;

import android.app.ProgressDialog;

import okhttp3.Call;

import com.etop.activity.VinRecogActivity;

import java.util.LinkedHashMap;

/**
 * Description:上传图片数据，连接服务器识别VIN码
 */
public class VinOcrTask implements Runnable {

    public final String imagePath;
    public final VinRecogActivity activity;

    public VinOcrTask(VinRecogActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        // The whole image is read and encoded on the thread that calls run.
        String filedata = AppUtils.encodeImageToBase64(imagePath);
        // 构建表单请求并发送
        d_2 builder = new d_2();
        builder.a_5 = "https://api.vin-ocr.example/terminal/unity/getVinCodeByOCR";
        // The map is created only when absent, so existing entries are kept and only filedata is
        // added.
        if (builder.d == null) {
            builder.d = new LinkedHashMap<>();
        }
        builder.d.put("filedata", filedata);
        a.i.a.a.d.d_2 request = new a.i.a.a.d.d_2(builder.a_5, builder.b, builder.d, builder.c, builder.f, builder.e);

        new a.i.a.a.d.e(request).a(new b_2() {
            @Override
            public void a(int id) {
                ProgressDialog progressDialog = activity.progressDialog;
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                activity.showResult(activity.resultText,activity.picturePath,activity.picturePath, activity.resultCode);
            }

            @Override
            public void a(Call call, Exception e, int id) {
                // Writes the fields that the id handler later passes to showResult; the progress
                // dialog is left as it is.
                activity.resultCode =-1;
                activity.resultText = "识别失败";
            }

            @Override
            public void a(Object response, int id) {
                // The response must be a String or the cast throws. Only a response of exactly 17
                // characters is stored; anything else leaves the activity's result fields
                // unchanged.
                String text = (String) response;
                if (text != null && text != "" && text != "FALSE" && text.length() == 17){
                    VinRecogActivity.setResultText(activity, text);
                    VinRecogActivity.setResultCode(activity, 0);
                }
            }
        });
    }
}
