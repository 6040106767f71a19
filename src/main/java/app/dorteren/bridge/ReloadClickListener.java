package app.dorteren.bridge;

import android.view.View;

import com.evmeto.dorteren.activity.MainActivity;

public class ReloadClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Undoes the 404 error state from MainWebChromeClient.onReceivedTitle, then reloads the
        // start page that MainActivity loads.
        activity.webView.setVisibility(View.VISIBLE);
        activity.viewError.setVisibility(View.GONE);
        activity.webView.loadUrl("https://app.example/terminal/unity/index");
        activity.avi.show();
    }
}
