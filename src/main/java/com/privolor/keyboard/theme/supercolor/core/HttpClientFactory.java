/*
 * Builds the OkHttp client with a 10 MiB response cache in the app's cache directory. Every
 * response fetched from the network is rewritten to be cacheable for one hour. When the device is
 * offline, each request asks for the cached copy instead and accepts one up to seven days stale.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;

import com.privolor.keyboard.theme.utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {

    /**
     * max-age works out to 3600 seconds; the max-stale below works out to 604800 seconds (7 days).
     */
    private static final String maxAgeHeader = "public, max-age=" + TimeUnit.HOURS.toSeconds(1);
    private static final String offlineCacheHeader = "public, only-if-cached, max-stale=" + TimeUnit.DAYS.toSeconds(7);
    private static final Interceptor rewriteCacheControl = chain -> {
        Response response = chain.proceed(chain.request());

        Response.Builder builder = response.newBuilder();
        builder.header("Cache-Control", maxAgeHeader);
        builder.removeHeader("Pragma");
        return builder.build();
    };

    static OkHttpClient createClient(Context context) {
        File cacheDir = context.getCacheDir();
        Cache cache = new Cache(cacheDir, 10 * 1024 * 1024);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE); // NONE, BODY, BASIC, HEADERS
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(logging);
        client.addInterceptor(createOfflineCacheInterceptor(context));
        client.addNetworkInterceptor(rewriteCacheControl);
        client.cache(cache);
        client.connectTimeout(40, TimeUnit.SECONDS);
        client.readTimeout(40, TimeUnit.SECONDS);
        client.writeTimeout(40, TimeUnit.SECONDS);
        return client.build();
    }

    private static Interceptor createOfflineCacheInterceptor(Context context) {
        return chain -> {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);

            Request request = chain.request();

            // only-if-cached makes OkHttp answer from the cache without touching the network; if
            // nothing usable is cached, it returns a 504 response.
            if (!networkAvailable) { //if network is not available, use offline cache
                Request.Builder builder = request.newBuilder();
                builder.header("Cache-Control", offlineCacheHeader);
                builder.removeHeader("Pragma");
                request = builder.build();
            }
            return chain.proceed(request);
        };
    }
}
