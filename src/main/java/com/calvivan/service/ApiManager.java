package com.calvivan.service;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the backend's API. Its base URL is the setting "backend.url" (a system property), by
 * default the backend stand-in on this machine. Callbacks run on the main thread.
 */
public class ApiManager {

    private static final String BASE_URL_SETTING = "backend.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8089/";

    private static String baseUrl;
    private static ApiInterface apiInterface;

    public static synchronized ApiInterface getApiInterface() {
        String url = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        if (apiInterface == null || !url.equals(baseUrl)) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            apiInterface = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainThread::post)
                    .build()
                    .create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }
}
