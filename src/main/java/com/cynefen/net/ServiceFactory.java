package com.cynefen.net;

import com.cynefen.common.network.ApiConfig;
import com.cynefen.news.interceptor.AuthInterceptor;
import com.cynefen.news.interceptor.HostIpInterceptor;
import com.cynefen.news.misc.LoginAuthCallback;
import com.cynefen.utils.GsonUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the Retrofit services of one host: Gson bodies, RxJava 1 observables, and the OkHttp
 * client with the app's interceptors (headers, sign-in, host fallback). All hosts share one
 * client, so that the sign-in that one service makes lets the others' requests go.
 */
public class ServiceFactory {
    private static OkHttpClient client;

    private final Retrofit retrofit;

    public ServiceFactory(String host) {
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(ApiConfig::addHeaders)
                    .addInterceptor(new AuthInterceptor(new LoginAuthCallback()))
                    .addInterceptor(new HostIpInterceptor())
                    .build();
        }
        return client;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
