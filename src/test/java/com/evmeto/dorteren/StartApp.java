/*
 * Runs the app's launcher activity in Robolectric with a local ad server serving a picture folder
 * and a local OCR server, both on free ports. It then prints the visible view tree, the latest
 * toast and the stored ad picture setting. The launcher is looked up through the package manager
 * rather than named, the stubs.http.hosts property routes both host names to the servers, and both
 * servers are stopped in finally even if startup throws.
 */
package com.evmeto.dorteren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.AdServer;
import standin.VinOcrServer;

/**
 * The app's start, not a test: launches the manifest's launcher activity under Robolectric (the
 * host here) with the stand-in ad and OCR servers running, and prints what the started screen
 * holds. Run: mvn -q test -Dtest=StartApp [-Dad.pictures=FOLDER] [-Dstubs.wechat.account=ID:TOKEN]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Defaults to target/ad-pictures unless -Dad.pictures is given; the folder is created if
        // missing.
        File pictures = new File(System.getProperty("ad.pictures", "target/ad-pictures"));
        pictures.mkdirs();
        HttpServer ads = AdServer.start(0, pictures);
        HttpServer ocr = VinOcrServer.start(0);
        System.setProperty("stubs.http.hosts", "ad.example=127.0.0.1:" + ads.getAddress().getPort()
                + ",api.vin-ocr.example=127.0.0.1:" + ocr.getAddress().getPort());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Matches the MAIN/LAUNCHER intent restricted to this package, so the started class
            // follows the manifest.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
            main.setClassName(app, launcher.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                    .setup().get();
            // 30 rounds of 100 ms, about 3 s, during which work from background threads can post
            // back and be run before anything is printed.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("application: " + app.getClass().getName());
            System.out.println("started: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Prints "none" when the key was never stored.
            System.out.println("ad picture stored (SP_AD_URL): " + SPUtils.getInstance().getString("SP_AD_URL", "none"));
        } finally {
            ads.stop(0);
            ocr.stop(0);
        }
    }

    /**
     * One line per visible view, indented two more spaces per level; a view that is not visible is
     * skipped along with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no id part.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // A BridgeWebView's children are not walked; its page, handler names and "android"
        // interface class are printed instead.
        if (view instanceof BridgeWebView) {
            BridgeWebView web = (BridgeWebView) view;
            System.out.println(indent + "  page: " + shadowOf(web).getLastLoadedUrl());
            System.out.println(indent + "  bridge handlers: " + web.handlers.keySet());
            System.out.println(indent + "  javascript interface android: " + shadowOf(web).getJavascriptInterface("android").getClass().getName());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
