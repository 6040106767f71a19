/*
 * Stand-in for the native VIN recognition engine (not available). Its init checks a licence that
 * this project has no key for, so it always refuses with a non-zero code, and recognition then
 * fails with a code. No key or licence file is made or shipped.
 */
package com.etop.vin;

import android.content.Context;

public class VINAPI {
    /** init: the licence can't be checked without the engine's key */
    public static final int LICENCE_REFUSED = 3;
    /** recognition asked of an engine whose init failed */
    public static final int NOT_INITIALISED = 17;

    private static final VINAPI INSTANCE = new VINAPI();

    public static VINAPI b() {
        return INSTANCE;
    }

    public int a(Context context) {
        return LICENCE_REFUSED;
    }

    public int VinSetRecogParam(int param) {
        return NOT_INITIALISED;
    }

    public int VinRecogFile(String path, int left, int top, int right, int bottom) {
        return NOT_INITIALISED;
    }

    public String VinGetResult() {
        return "";
    }

    public int VinGetVinRuleResult() {
        return -1;
    }

    public void VinGetRecogImgData(int[] imageData) {
    }
}
