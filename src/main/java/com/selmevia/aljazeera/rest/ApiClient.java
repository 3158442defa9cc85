/*
 * Keeps one Retrofit instance for the whole process and rebuilds it only when BASE_URL no longer
 * matches the URL it was built with. Gson maps JSON keys to model field names, and ApiInterface
 * services are created from this client.
 */
package com.selmevia.aljazeera.rest;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the remittance back end. Callbacks are delivered on the main
 * thread.
 */
public class ApiClient {

    /**
     * The back end's address: the system property "aljazeera.api.url" when set, else this
     * machine's loopback.
     */
    public static String BASE_URL = System.getProperty("aljazeera.api.url", "http://127.0.0.1:8080/");

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        // BASE_URL is public and can be reassigned, so it is checked on every call. A changed
        // value builds a new client, while services already created keep using the old one.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            final Handler mainThread = new Handler(Looper.getMainLooper());
            // Retrofit requires the base URL to end in "/", or baseUrl(...) throws
            // IllegalArgumentException.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
