package app.dorteren.bridge;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class ClearCacheAction implements c_2 {
    public final MainActivity activity;

    public ClearCacheAction(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only calls triggerRecognizePermission, exactly as ResetAction does.
     */
    @Override
    public void a(b_2 item) {
        MainActivity.triggerRecognizePermission(activity);
    }
}
