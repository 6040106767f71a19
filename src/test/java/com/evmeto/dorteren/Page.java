/*
 * Static helpers shared by the tests. launch and start build MainActivity and run its main looper,
 * send and received act as the page on the jsbridge interface, and tap and find locate dialog
 * views by exact text. Each helper that drives the UI idles the main looper afterwards, so posted
 * work runs before the test asserts.
 */
package com.evmeto.dorteren;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.dorteren.activity.MainActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts MainActivity as the app does and plays the page's side of the bridge. */
public class Page {
    public static MainActivity start() {
        return launch().get();
    }

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling after setup runs work that MainActivity posts while starting, such as the startup
        // toast the engine test reads.
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s, running the main looper, until done holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s; the looper is idled each round because results from
        // background threads arrive as posted main-thread work.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails when time runs out without done holding.
        assertTrue(done.getAsBoolean());
    }

    /** The page calls a registered handler. */
    public static void send(MainActivity activity, String handlerName, String data) {
        // The null callback means no reply from the app is awaited.
        bridge(activity.webView).send(handlerName, data, null);
        idle();
    }

    /** What the app sent to the page since the last call, as "handlerName=data" lines. */
    public static List<String> received(MainActivity activity) throws JSONException {
        // Each message becomes "handlerName=data"; optString gives an empty string for a missing
        // key, and an empty queue gives an empty list.
        JSONArray messages = new JSONArray(bridge(activity.webView).fetchMessages());
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            lines.add(message.optString("handlerName") + "=" + message.optString("data"));
        }
        return lines;
    }

    private static BridgeWebView.PageSide bridge(BridgeWebView webView) {
        // The interface registered under "jsbridge" is the one the page side calls.
        return (BridgeWebView.PageSide) shadowOf(webView).getJavascriptInterface("jsbridge");
    }

    /** Clicks the view showing exactly this text in the dialog. */
    public static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) fail("no " + text + " in the dialog");
        view.performClick();
        idle();
    }

    /**
     * Depth-first in child order; returns the first view whose text matches exactly, or null.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
