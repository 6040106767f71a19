package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class PictureSizeComparator implements Comparator {
    public PictureSizeComparator(CameraSizes cameraSizes) {}

    @Override
    public int compare(Object first, Object second) {
        Camera.Size size = (Camera.Size) first;
        Camera.Size other = (Camera.Size) second;

        // Sorts by width, widest first, so callers can treat index 0 as the largest size. Sizes
        // of equal width keep their order.
        if (size.width < other.width) {
            return 1;
        } else if (size.width > other.width) {
            return -1;
        } else {
            return 0;
        }
    }
}
