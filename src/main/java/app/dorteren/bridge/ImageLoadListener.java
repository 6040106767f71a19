package app.dorteren.bridge;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.evmeto.dorteren.activity.MainActivity.AdImageLoader;

import a.c.a.a.a_2;
import a.d.a.o.f;
import a.d.a.o.k.h;

/**
 * Failure calls b with the SP_AD_URL key, and success calls a with that key and url. Both return
 * false, leaving Glide's default target handling.
 */
public class ImageLoadListener implements f {

    public final String url;

    public ImageLoadListener(AdImageLoader listener, String url) {

        this.url = url;
    }

    /**
     * 加载出现异常时调用
     */
    @Override
    public boolean a(@Nullable GlideException e, Object model, h target, boolean isFirstResource) {
        a_2.a().b("SP_AD_URL");
        return false;
    }

    /**
     * 加载出现资源时调用
     */
    @Override
    public boolean a(Object resource, Object model, h target, DataSource dataSource, boolean isFirstResource) {
        a_2.a().a("SP_AD_URL", url);
        return false;
    }
}
