/* Stand-in for the share and sign-in SDK (not served): holds the app's context and records the privacy grant. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;
    public static Boolean policyGranted;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) callback.onComplete(null);
    }
}
