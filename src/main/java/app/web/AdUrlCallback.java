/*
 * Handles the ad URL response by parsing the body as JSON. When success is true and data holds a
 * usable URL, an image request is started with an AdImageListener, which later stores or clears
 * SP_AD_URL depending on the load result. A response with success false removes SP_AD_URL at once.
 */
package app.web;

import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.dorteren.activity.MainActivity;

import cache.CacheStrategy;
import callback.ResponseCallback;
import executor.CallbackExecutors;
import http.HttpCall;

public class AdUrlCallback extends ResponseCallback {

    public final MainActivity activity;

    public AdUrlCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response, int id) {
        String resp = (String) response;
        // Work goes on only when b_2.a returns false for the body; otherwise SP_AD_URL is left as
        // it was.
        if (!com.blankj.utilcode.util.b_2.a(resp)) {
            JSONObject jsonRequest = JSON.parseObject(resp);
            if (jsonRequest.getBoolean("success")) {
                String url = jsonRequest.getString("data");
                // A data value that fails the b_2.a check or URLUtil.isValidUrl loads nothing and
                // leaves SP_AD_URL untouched.
                if (!com.blankj.utilcode.util.b_2.a(url) && URLUtil.isValidUrl(url)) {
                    com.bumptech.glide.f_2 manager = com.bumptech.glide.b_2.d(activity.context);
                    com.bumptech.glide.e_2 requestBuilder;
                    requestBuilder = new com.bumptech.glide.e_2<>(manager.a, manager, Drawable.class, manager.b);
                    requestBuilder.F = url;
                    requestBuilder.H = true;
                    com.bumptech.glide.e_2 requestBuilder1 = (com.bumptech.glide.e_2) requestBuilder.d(CacheStrategy.DEFAULT);
                    requestBuilder1.p(new AdImageListener(this, url));
                    com.bumptech.glide.request.b_2 target = new com.bumptech.glide.request.b_2<>(Integer.MIN_VALUE,
                            Integer.MIN_VALUE);
                    requestBuilder1.s(target, target, requestBuilder1, CallbackExecutors.DEFAULT);
                }
            } else {
                com.blankj.utilcode.util.a_2.a().b("SP_AD_URL");
            }
        }
    }

    @Override
    public void onError(HttpCall call, Exception e, int id) {}

}
