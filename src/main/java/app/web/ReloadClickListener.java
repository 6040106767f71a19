/*
 * Retries the page after an error: it shows the web view again, hides the viewError that
 * WebChromeHandler shows on a 404 title, reloads the start page and shows the loading indicator.
 */
package app.web;

import android.view.View;

import com.evmeto.dorteren.activity.MainActivity;

public class ReloadClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public ReloadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.setVisibility(View.VISIBLE);
        activity.viewError.setVisibility(View.GONE);
        activity.webView.loadUrl("https://app.example/terminal/unity/index");
        activity.avi.show();
    }

}
