/*
 * Links WebView page events to MainActivity's views and fields. Load progress toggles the avi
 * loading view. A page title containing "404" swaps the WebView for viewError, which
 * ReloadClickListener reverses. JS alerts become toasts. File-chooser requests store their
 * callback on the activity and open showVinSourceDialog: the array form goes in filePathCallback,
 * the single-Uri forms in singleFilePathCallback.
 */
package app.dorteren.bridge;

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

public class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The log line reads like "[LOG] text(source:12)", built from level, message, source id
        // and line number.
        Log.i("console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Any progress below 100 shows the loader only when it is GONE, so an INVISIBLE loader
        // stays hidden.
        if (newProgress == 100) {
            if (activity.avi.getVisibility() == View.VISIBLE)
                activity.avi.hide();
        } else {
            if (activity.avi.getVisibility() == View.GONE)
                activity.avi.show();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // 用Toast显示网页弹出框的提示信息
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        // Confirming lets the page's alert() call return, since the toast does not wait for input.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    // 保存回调并弹出选择对话框
    public final void openChooser(ValueCallback<Uri> uploadMsg) {
        Log.e("DevLog", "运行方法 openFileChooser-1");
        activity.singleFilePathCallback = uploadMsg;
        activity.showVinSourceDialog();

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The match is a plain substring test, so a title such as "Error 404" triggers the error
        // view.
        if (title.contains("404")) {
            activity.avi.hide();
            activity.webView.setVisibility(View.GONE);
            activity.viewError.setVisibility(View.VISIBLE);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        Log.e("DevLog", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
        openChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType) {
        Log.e("DevLog", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
        openChooser(uploadMsgs);
    }

    /**
     * Webkit系统调用
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.e("DevLog", "运行方法 onShowFileChooser");
        // Returning true below means WebView expects this callback to receive a value later, which
        // is left to the activity.
        activity.filePathCallback = filePathCallback;
        activity.showVinSourceDialog();
        return true;
    }
}
