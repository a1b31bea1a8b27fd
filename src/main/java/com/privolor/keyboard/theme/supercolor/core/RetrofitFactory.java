/*
 * Creates Retrofit service instances and declares the two HTTP APIs the app calls.
 * createServiceWithCache uses the cached, offline-aware client from HttpClientFactory and adds an
 * RxJava2 adapter. createService uses a default OkHttp client with neither, so it suits only
 * services that return Call, such as ClickTrackingService. ConfigService returns Single and needs
 * createServiceWithCache.
 */
package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class RetrofitFactory {

    public interface ConfigService {
        @GET("lwsubs/getconfig.php")
        Single<ConfigResponse> fetchConfig(@Query("app") String appId);
    }

    public static <S> S createServiceWithCache(Context context, Class<S> apiClass, String baseUrl) {
        // The client's offline interceptor keeps this context, so the application context is
        // passed in rather than an activity.
        OkHttpClient client = HttpClientFactory.createClient(context.getApplicationContext());
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        // Single results subscribe on the io scheduler, so the request runs off the calling
        // thread.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
        builder.client(client);
        return builder.build().create(apiClass);
    }

    public static <S> S createService(Class<S> apiClass, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        builder.client(client.build());
        return builder.build().create(apiClass);
    }

    // ---------- CLICK TRACKING ----------
    public interface ClickTrackingService {
        @GET("click.php")
        Call<ResponseBody> trackClick(@Query("cnv_id") String cnvId);
    }
}
