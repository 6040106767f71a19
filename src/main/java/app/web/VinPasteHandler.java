/*
 * Bridge handler that sets vinPasteEnabled on MainActivity and then queues a ClipboardVinCheckTask
 * on the activity's handler.
 */
package app.web;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import app.dorteren.bridge.ClipboardVinCheckTask;
import com.evmeto.dorteren.activity.MainActivity;

public class VinPasteHandler implements BridgeHandler {

    public final MainActivity activity;

    public VinPasteHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        activity.vinPasteEnabled = true;
        ClipboardVinCheckTask worker = new ClipboardVinCheckTask(activity);
        // A zero delay still posts the task to the handler's queue, so it runs after the current
        // message finishes and not inside this call.
        activity.handler.postDelayed(worker, 0);
    }

}
