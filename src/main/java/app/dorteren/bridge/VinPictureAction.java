/*
 * Click action for the VIN side holding one MainActivity: a ignores its item and passes the
 * activity to the static MainActivity permission call.
 */
package app.dorteren.bridge;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class VinPictureAction implements c_2 {
    public final MainActivity activity;

    public VinPictureAction(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only calls triggerRecognizePermission, exactly as PlatePictureAction does.
     */
    @Override
    public void a(b_2 item) {
        MainActivity.triggerRecognizePermission(activity);
    }
}
