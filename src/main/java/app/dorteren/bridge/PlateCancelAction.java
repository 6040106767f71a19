package app.dorteren.bridge;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class PlateCancelAction implements c_2 {
    public final MainActivity activity;

    /**
     * Makes the same single call as VinCancelAction. Keep both in step.
     */
    @Override
    public void a(b_2 item) {
        activity.mPermissionDialog.a();
    }

    public PlateCancelAction(MainActivity activity) {
        this.activity = activity;
    }
}
