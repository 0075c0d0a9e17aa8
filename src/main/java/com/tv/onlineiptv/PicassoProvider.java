/*
 * Builds one shared Picasso on the first request and returns it after that. Its downloader is an
 * OkHttp client with a disk cache in the app cache directory, capped at Integer.MAX_VALUE bytes.
 * An interceptor sets the Cache-Control header on every response, so cached images count as fresh
 * for a long time.
 */
package com.tv.onlineiptv;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class PicassoProvider {
    private static Picasso instance;

    private PicassoProvider(Context context) {
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();
        // Force long-lived caching of downloaded images
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // 31536000 seconds is 365 days; the header set here replaces the one the server
                // sent.
                return chain.proceed(chain.request()).newBuilder().header("Cache-Control", "max-age=31536000").build();
            }
        });
        client = builder.cache(new Cache(context.getCacheDir(), Integer.MAX_VALUE)).build();
        OkHttp3Downloader downloader = new OkHttp3Downloader(client);
        Picasso.Builder picassoBuilder = new Picasso.Builder(context);
        picassoBuilder.downloader(downloader);
        instance = picassoBuilder.build();
    }

    public static Picasso getInstance(Context context) {
        if (instance == null) {
            // The constructor stores into instance, so only the first Context passed is used.
            new PicassoProvider(context);
        }
        return instance;
    }
}
