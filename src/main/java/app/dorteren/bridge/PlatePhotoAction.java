package app.dorteren.bridge;

import b.a.a.b_2;
import b.a.a.c_2;

import com.evmeto.dorteren.activity.MainActivity;

public class PlatePhotoAction implements c_2 {
    public final MainActivity activity;

    public PlatePhotoAction(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera flow, the same call VinPhotoAction makes.
     */
    @Override
    public void a(b_2 item) {
        MainActivity.startCameraFlow(activity);
    }
}
