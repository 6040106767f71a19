/*
 * Click action holding one MainActivity: when a is called, it ignores the item and hands the
 * activity to the static scan-flow starter.
 */
package app.dorteren.bridge;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class VinScanAction implements c_2 {
    public final MainActivity activity;

    public VinScanAction(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only starts the scan flow through MainActivity.startScanFlow.
     */
    @Override
    public void a(b_2 item) {
        MainActivity.startScanFlow(activity);
    }
}
