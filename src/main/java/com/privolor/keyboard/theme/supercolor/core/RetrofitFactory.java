package com.privolor.keyboard.theme.supercolor.core;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;

import io.reactivex.v;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.q.d_2;
import retrofit2.q.p;

/**
 * createServiceWithCache adds the RxJava call adapter; createService does not. ConfigService
 * returns an Rx type, so it needs the cached variant, while ClickTrackingService returns Call and
 * works with either.
 */
public class RetrofitFactory {

    public interface ConfigService {
        @d_2("lwsubs/getconfig.php")
        v<ConfigResponse> fetchConfig(@p("app") String appId);
    }

    public static <S> S createServiceWithCache(Context context, Class<S> apiClass, String baseUrl) {
        // The application context is used so the client does not hold on to an Activity.
        OkHttpClient client = HttpClientFactory.createClient(context.getApplicationContext());
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.a(baseUrl);
        builder.a(retrofit2.p.a.a.a());
        builder.a(RxJava2CallAdapterFactory.a(io.reactivex.i0.b.b()));
        builder.a(client);
        // Each call builds a new Retrofit instance and client; nothing is shared between services.
        return builder.a().a(apiClass);
    }

    public static <S> S createService(Class<S> apiClass, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.a(baseUrl);
        builder.a(retrofit2.p.a.a.a());
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        builder.a(client.a());
        return builder.a().a(apiClass);
    }

    // ---------- CLICK TRACKING ----------
    public interface ClickTrackingService {
        @d_2("click.php")
        Call<ResponseBody> trackClick(@p("cnv_id") String cnvId);
    }
}
