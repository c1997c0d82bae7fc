/*
 * Builds HTTP clients for the chat API. getClient creates a Retrofit instance for any base URL,
 * with lenient Gson parsing and five-minute timeouts. createOkHttpClient creates a separate
 * OkHttpClient whose interceptor adds the stored user token and email to every request. The two
 * builders share no state, and the static retrofit field only remembers the last instance
 * getClient made.
 */
package com.taltafen.nwouser.chat.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String BASE_URL = ApplicationGlobal.BASE_URL + "conversations/1";
    private static Retrofit retrofit = null;

    /**
     * Retrofit requires url to end in '/', otherwise build throws IllegalArgumentException.
     */
    public static Retrofit getClient(String url) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();

        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names or
        // single-quoted strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        return retrofit;
    }

    public static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder();
        // The preference object is captured once here, but its values are read inside intercept,
        // so a token saved later is used by the next request.
        final UserPreference userPreference = ApplicationGlobal.getInstance().getPreference();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                String usertoken = userPreference.getStringData("authentication_token");
                String userEmail = userPreference.getStringData("email");

                // Authentication headers go on the outgoing request
                Request modified = original.newBuilder()
                        .addHeader("X-User-Token", usertoken)
                        .addHeader("X-User-Email", userEmail)
                        .build();
                return chain.proceed(modified);
            }
        });

        return httpClient  .build();
    }
}
