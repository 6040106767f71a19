package util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class AssetCopier {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** Copies the asset to LicenseConfig.savePath once; a missing asset is logged and skipped. */
    public static void copyAsset(Context context, String name) {
        File dir = new File(LicenseConfig.savePath);
        File target = new File(dir, name);
        if (target.exists()) return;
        dir.mkdirs();
        try (InputStream in = context.getAssets().open(name)) {
            copy(in, target);
        } catch (IOException e) {
            target.delete();
            Log.w("AssetCopier", "asset not copied: " + name, e);
        }
    }

    public static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    /** A new JPEG file name, unique within this run: prefix_time_counter.jpg. */
    public static String getImageFileName(String prefix) {
        return prefix + "_" + System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg";
    }

    /** The power of two that brings the preview frame's longer side to at most 1280 pixels; the picture is decoded at it. */
    public static int calculateSampleSize(int height, int width) {
        int sampleSize = 1;
        while (Math.max(height, width) / sampleSize > 1280) sampleSize *= 2;
        return sampleSize;
    }
}
