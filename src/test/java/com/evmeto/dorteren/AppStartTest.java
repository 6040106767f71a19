/*
 * Checks that the app runs with MyApplication, and that MainActivity, once set up, loads the start
 * page and registers its bridge handlers and the "android" JavaScript interface. It also checks
 * that the loading view is shown and the error view hidden.
 */
package com.evmeto.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.dorteren.bridge.WebSubmitBridge;

import com.evmeto.dorteren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsLoadsTheStartPageAndRegistersTheBridge() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("https://app.example/terminal/unity/index", shadowOf(activity.webView).getLastLoadedUrl());
        // The sets must be equal, so adding or removing any handler fails the test.
        assertEquals(new HashSet<>(Arrays.asList("showPLUIAlert", "showUIAlert", "callTelPhone", "shareMessage",
                "showVinPaste", "deleteUserSuccess", "wxLoginForApp")), activity.webView.handlers.keySet());
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("android") instanceof WebSubmitBridge);
        assertEquals(View.VISIBLE, activity.avi.getVisibility());
        assertEquals(View.GONE, activity.viewError.getVisibility());
    }
}
