/*
 * Bridge handler that dials a number sent from the web page. It first asks for the CALL_PHONE
 * runtime permission when the device uses runtime permissions and the permission is missing.
 */
package app.web;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evmeto.dorteren.activity.MainActivity;

public class CallPhoneHandler implements BridgeHandler {

    public final MainActivity activity;

    public CallPhoneHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // All double quotes are removed, so the data "123" written with its quotes becomes 123.
        String phoneNo = data.replace("\"", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //去拨打电话
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) { //没有拨打电话权限
                // Without the permission the number is not dialed now; it is kept in pendingValue
                // and the permission request is sent instead.
                activity.pendingValue = phoneNo;
                ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CALL_PHONE }, 110);
            } else {
                activity.dialPhone(phoneNo);
            }
        } else {
            // Before Android 6.0 permissions are granted at install, so the check is skipped.
            activity.dialPhone(phoneNo);
        }
    }

}
