package app.dorteren.bridge;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class ResumeHandler implements BridgeHandler {
    public final MainActivity activity;

    @Override
    public void handler(String data, CallBackFunction function) {
        // Sets m_bLogin before scheduling the resume check with zero delay. No reply is sent.
        activity.m_bLogin = true;
        activity.scheduleResumeCheck(0L);
    }

    public ResumeHandler(MainActivity activity) {
        this.activity = activity;
    }
}
