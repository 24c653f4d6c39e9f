/*
 * Builds one Retrofit client and the SelnoVoApiInterface it generates, both kept in static fields.
 * getApi builds them lazily on first use by calling setupClient. setupClient pairs a lenient Gson
 * converter with an OkHttp client that carries timeouts, a pass-through interceptor and basic
 * logging.
 */
package com.selnovo.net.clients;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnovo.net.api.SelnoVoApiInterface;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;
    private static SelnoVoApiInterface apiInterface;

    /**
     * Calling this again replaces both static fields, so references obtained earlier keep using
     * the old client.
     */
    public static void setupClient() {
        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names,
        // instead of failing the call.
        Gson gson = (new GsonBuilder()).setLenient().create();

        // The selnovo.api.url system property overrides the default when set; Retrofit requires a
        // base URL that has a path to end in "/", and relative endpoint paths resolve under it.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("selnovo.api.url", "https://api.example"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getOkHttpClient())
                .build();

        apiInterface = retrofit.create(SelnoVoApiInterface.class);
    }

    private static OkHttpClient getOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, without headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order they are added, so MainInterceptor sees each
        // request before the logger does.
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new MainInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    private static class MainInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Forwards the request unchanged.
            return chain.proceed(request);
        }
    }

    public static SelnoVoApiInterface getApi() {
        if (apiInterface == null) {
            setupClient();
        }

        return apiInterface;
    }
}
