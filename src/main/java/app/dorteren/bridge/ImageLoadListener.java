/*
 * Glide request listener that keeps the SP_AD_URL preference in step with the load result for one
 * url. After a load ends, the key holds that url only if the load succeeded.
 */
package app.dorteren.bridge;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evmeto.dorteren.activity.MainActivity.AdImageLoader;

/**
 * Failure removes the SP_AD_URL key, and success puts the url under that key. Both return
 * false, leaving Glide's default target handling.
 */
public class ImageLoadListener implements RequestListener<Drawable> {

    public final String url;

    public ImageLoadListener(AdImageLoader listener, String url) {

        this.url = url;
    }

    /**
     * 加载出现异常时调用
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        SPUtils.getInstance().remove("SP_AD_URL");
        return false;
    }

    /**
     * 加载出现资源时调用
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The stored value is the url given to the constructor, not the model that Glide passes
        // in.
        SPUtils.getInstance().put("SP_AD_URL", url);
        return false;
    }
}
