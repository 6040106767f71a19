/*
 * Detects screenshots through the media store. init records a start time and registers one
 * observer on external images, and each change runs checkNewest. checkNewest reads only the newest
 * image row and reports it to captureListener when its path looks like a screenshot, it was added
 * at or after the start time and it differs from the last one reported. startSeconds and lastPath
 * are the state the two steps share. init must run first: before it, startSeconds is 0 and nothing
 * calls checkNewest on its own.
 */
package app.dorteren.capture;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new pictures; a screenshot (a path with "screenshot" in it, added
 * after init) is handed to captureListener once.
 */
public class BaseScreenCapture {
    public final Application application;
    public CaptureListener captureListener;
    public long startSeconds;
    public String lastPath;
    private ContentObserver observer;

    protected BaseScreenCapture(Application application) {
        this.application = application;
    }

    public void init() {
        // A second init call resets the start time but keeps the existing observer, so screenshots
        // added before the latest init stop counting.
        startSeconds = System.currentTimeMillis() / 1000;
        if (observer != null) return;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewest();
            }
        };
        application.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void checkNewest() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = application.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return;
            String path = cursor.getString(0);
            if (path == null || !path.toLowerCase().contains("screenshot") || path.equals(lastPath)
                    || cursor.getLong(1) < startSeconds) return;
            lastPath = path;
            if (captureListener != null) captureListener.onCapture(path);
        }
    }

    public interface CaptureListener {
        void onCapture(String imageUrl);
    }
}
