package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class PictureSizeComparator implements Comparator {
    public PictureSizeComparator(CameraSizes cameraSizes) {}

    @Override
    public int compare(Object o, Object t1) {
        Camera.Size size = (Camera.Size) o;
        Camera.Size size1 = (Camera.Size) t1;

        // Sorts by width, widest first, so callers can treat index 0 as the largest size. Sizes
        // of equal width keep their order.
        if (size.width < size1.width) {
            return 1;
        } else if (size.width > size1.width) {
            return -1;
        } else {
            return 0;
        }
    }
}
