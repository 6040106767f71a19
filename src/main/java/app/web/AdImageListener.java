/*
 * Keeps the SP_AD_URL key in step with how an ad image load ends. A ready image stores the URL
 * given at construction, and a failed load removes the key, so only a URL whose image actually
 * loaded stays saved. Both callbacks return false.
 */
package app.web;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import listener.ImageRequestListener;
import target.ImageTarget;

public class AdImageListener implements ImageRequestListener {

    public final String adUrl;

    public AdImageListener(AdUrlCallback adUrlCallback, String adUrl) {
        this.adUrl = adUrl;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget target, boolean isFirstResource) {
        com.blankj.utilcode.util.a_2.a().a.edit().remove("SP_AD_URL").apply();
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, ImageTarget target, DataSource dataSource, boolean isFirstResource) {
        com.blankj.utilcode.util.a_2.a().a.edit().putString("SP_AD_URL", adUrl).apply();
        return false;
    }

}
