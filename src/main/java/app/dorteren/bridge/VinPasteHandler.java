package app.dorteren.bridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class VinPasteHandler implements BridgeHandler {
    public final MainActivity activity;

    @Override
    public void handler(String data, CallBackFunction function) {
        // Sets vinPasteEnabled before scheduling the resume check with zero delay. No reply is sent.
        activity.vinPasteEnabled = true;
        activity.scheduleResumeCheck(0L);
    }

    public VinPasteHandler(MainActivity activity) {
        this.activity = activity;
    }
}
