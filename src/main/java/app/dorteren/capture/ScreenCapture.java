/*
 * Keeps one ScreenCapture per Application: asking with a different Application builds a new
 * instance, which starts with no listener, observer or lastPath.
 */
package app.dorteren.capture;

import android.app.Application;

/** The app's one screenshot watcher. */
public class ScreenCapture extends BaseScreenCapture {
    private static ScreenCapture instance;

    private ScreenCapture(Application application) {
        super(application);
    }

    public static synchronized BaseScreenCapture getInstance(Application application) {
        if (instance == null || instance.application != application) instance = new ScreenCapture(application);
        return instance;
    }
}
