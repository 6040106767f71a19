/*
 * Start-up setup: initialises the utility and Mob libraries, then sets LicenseConfig.savePath,
 * which the VIN screens and AssetCopier read, to a folder on external storage.
 */
package com.evmeto.dorteren;

import android.app.Application;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.mob.MobSDK;

import java.io.File;

import util.LicenseConfig;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        MobSDK.init(this);
        // OCR授权、模型文件及识别图片的目录
        LicenseConfig.savePath = new File(Environment.getExternalStorageDirectory(), "dorteren/vin").getPath() + "/";
    }
}
