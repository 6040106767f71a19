/*
 * Connects the main WebView's browser events to MainActivity. Console output goes to the log and
 * alerts become toasts. File choosers store the page's callback on the activity and open its photo
 * dialog. Title and progress changes drive errorLayout and the loading indicator, while confirm
 * and prompt keep WebChromeClient's default handling.
 */
package app.web;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.evmeto.dorteren.activity.MainActivity;

public class WebChromeHandler extends WebChromeClient {

    public final MainActivity activity;

    public WebChromeHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(
                "console",
                "[" + consoleMessage.messageLevel() + "] " +
                        consoleMessage.message() +
                        "(" + consoleMessage.sourceId() + ":" +
                        consoleMessage.lineNumber() + ")"
        );
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // Returning true tells the WebView this client handled the alert, so confirm() is
        // required; otherwise the page script stays blocked waiting for the dialog.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.e("LiuM", "运行方法 onShowFileChooser");
        // Returning true makes the WebView wait for this callback to receive a value, so the
        // callback is kept on the activity for the photo dialog's result.
        activity.filePathCallbackMulti = filePathCallback;
        MainActivity.showPhotoDialog(activity);
        return true;
    }

    /**
     * Not an override: WebViews from before onShowFileChooser find these single-Uri
     * openFileChooser methods by their signature.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.e("LiuM", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
        Log.e("LiuM", "运行方法 openFileChooser-1");
        activity.filePathCallback = uploadMsg;
        MainActivity.showPhotoDialog(activity);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.e("LiuM", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
        Log.e("LiuM", "运行方法 openFileChooser-1");
        activity.filePathCallback = uploadMsg;
        MainActivity.showPhotoDialog(activity);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Any title containing 404, such as "404 Not Found", swaps the web view for errorLayout
        // until ReloadClickListener swaps them back.
        if (title.contains("404")) {
            activity.loadingIndicator.hide();
            activity.webView.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only 100 counts as finished. Any other value, such as 40, shows the indicator if it is
        // GONE, and the visibility checks avoid repeated show or hide calls.
        if (newProgress == 100) {
            //gone加载进度
            if (activity.loadingIndicator.getVisibility() == View.VISIBLE) {
                activity.loadingIndicator.hide();
            }
        } else {
            if (activity.loadingIndicator.getVisibility() == View.GONE) {
                activity.loadingIndicator.show();
            }
        }
    }

}
