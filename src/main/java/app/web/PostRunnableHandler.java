/*
 * Bridge handler that sets reloadOnResume on MainActivity and then queues a ClipboardChecker on
 * the activity's handler.
 */
package app.web;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.ClipboardChecker;
import com.evmeto.dorteren.activity.MainActivity;

public class PostRunnableHandler implements BridgeHandler {

    public final MainActivity activity;

    public PostRunnableHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        activity.reloadOnResume = true;
        ClipboardChecker worker = new ClipboardChecker(activity);
        // A zero delay still posts the task to the handler's queue, so it runs after the current
        // message finishes and not inside this call.
        activity.handler.postDelayed(worker, 0);
    }

}
