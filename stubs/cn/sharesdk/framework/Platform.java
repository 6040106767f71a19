/*
 * Stand-in for the share and sign-in SDK (not served). showUser signs in the account that the
 * system property "stubs.wechat.account" (userId:refreshToken) gives, and fails without one. share
 * records the content in ShareSDK.shared and completes; it fails when there is nothing to share or
 * the image file is missing. Listeners hear the outcome at once, on the calling thread.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps one signed-in account per platform object in its PlatformDb, which showUser fills and
 * removeAccount empties, so isAuthValid is true only between those calls; showUser ignores its
 * account argument, removeAccount ignores removeCookie, and the flag that SSOSetting sets changes
 * nothing here.
 */
public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    public boolean sso = true;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.values.containsKey("refresh_token");
    }

    public void removeAccount(boolean removeCookie) {
        db.values.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        sso = !disabled;
    }

    public void showUser(String account) {
        String[] given = System.getProperty("stubs.wechat.account", "").split(":");
        if (given.length != 2) {
            if (listener != null) listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no account to sign in"));
            return;
        }
        db.values.put("userId", given[0]);
        db.values.put("refresh_token", given[1]);
        HashMap<String, Object> user = new HashMap<>();
        user.put("openid", given[0]);
        if (listener != null) listener.onComplete(this, ACTION_USER_INFOR, user);
    }

    public void share(ShareParams params) {
        share(params, listener);
    }

    public void share(ShareParams params, PlatformActionListener to) {
        boolean empty = params.text == null && params.title == null && params.url == null
                && params.imageUrl == null && params.imagePath == null && params.imageData == null;
        if (empty || (params.imagePath != null && !new File(params.imagePath).isFile())) {
            if (to != null) to.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            return;
        }
        params.platform = getName();
        synchronized (ShareSDK.shared) {
            ShareSDK.shared.add(params);
        }
        Log.i("ShareSDK", "shared to " + getName() + ": " + params.title + " " + params.url + " " + params.imagePath);
        if (to != null) to.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        public String platform, title, titleUrl, text, imageUrl, imagePath, url;
        public Bitmap imageData;
        public int shareType, contentType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }
    }
}
