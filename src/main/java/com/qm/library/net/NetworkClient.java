/*
 * Holds one lazily built Retrofit. Its OkHttp client adds the shared headers to every request, and
 * its callbacks run on the main thread. create rebuilds the Retrofit whenever the resolved base
 * URL differs from the one it was built with, then returns a service from it. Headers are read at
 * request time, so setHeaders also affects services created earlier.
 */
package com.qm.library.net;

import android.os.Handler;
import android.os.Looper;

import com.qm.course.helper.ApiUrls;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端：公共请求头随每个请求发送。
 * 接口地址默认 ApiUrls.apiBaseUrl，可用系统属性 course.api.base.url（或环境变量 COURSE_API_BASE_URL）改指别处。
 */
public class NetworkClient {
    public static final String BASE_URL_PROPERTY = "course.api.base.url";
    private static NetworkClient instance;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Retrofit retrofit;
    private String retrofitBaseUrl;

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public static String baseUrl() {
        // A non-empty system property wins, then a non-empty environment variable, then
        // ApiUrls.apiBaseUrl; empty values fall through just like missing ones.
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = System.getenv("COURSE_API_BASE_URL");
        }
        return url == null || url.isEmpty() ? ApiUrls.apiBaseUrl : url;
    }

    public synchronized void setHeaders(Map<String, String> map) {
        headers.clear();
        headers.putAll(map);
    }

    private synchronized Map<String, String> currentHeaders() {
        // The copy is taken under the lock, so the interceptor iterates without holding it while
        // setHeaders replaces the map.
        return new LinkedHashMap<>(headers);
    }

    public synchronized <T> T create(Class<T> service) {
        String base = baseUrl();
        if (retrofit == null || !base.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> e : currentHeaders().entrySet()) {
                            // header() replaces any header of the same name already on the
                            // request, so the shared values win.
                            builder.header(e.getKey(), e.getValue());
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(base)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            retrofitBaseUrl = base;
        }
        return retrofit.create(service);
    }
}
