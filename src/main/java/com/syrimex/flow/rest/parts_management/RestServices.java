/*
 * Builds Retrofit clients for the parts-management endpoints. Each getInstance call creates a new
 * OkHttp client whose interceptors run in a fixed order: the bearer-token interceptor, then each
 * interceptor in the shared static list, then logging. setDemoMode and attachInterceptor change
 * that list, which is copied into a client only while the client is being built. They must
 * therefore run before getInstance to take effect, and clients built earlier keep their old set.
 */
package com.syrimex.flow.rest.parts_management;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrimex.flow.instrumentation.parts_management.BaseInterceptor;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestServices {
    private static ArrayList<Interceptor> interceptors = new ArrayList<>();

    public static Retrofit getInstance(final Context context) {
        return getInstance (context, true);
    }

    public static Retrofit getInstance(final Context context, boolean timeout) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // headers and bodies carry the bearer token and login password, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is read on every request, so a token saved after the client was built
                // is still sent. A null or empty token leaves the request without an Authorization
                // header.
                String authorization = PreferencesHelper.getAuthorization(context);
                Request request;
                if (null != authorization && !authorization.isEmpty()) {
                    request = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + authorization)
                            .build();
                } else
                    request = chain.request();
                Response response = chain.proceed(request);
                ResponseBody responseBody = response.body();
                // Responses without a body are skipped; otherwise the whole body is read into the
                // source's buffer before the response leaves this interceptor.
                if (null != responseBody)
                    responseBody.source().request(Long.MAX_VALUE); // request the entire body.

                return response;
            }
        });

        for (Interceptor interceptor : interceptors)
            httpClient.addInterceptor(interceptor);

        httpClient.addInterceptor(logging);

        // Only @Expose fields are read or written, which is why the request and response types in
        // parts_management mark their fields with it.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // The base URL is read at build time from the other PreferencesHelper, and Retrofit
        // requires it to end in a slash.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(com.syrimex.flow.instrumentation.PreferencesHelper.getServerUrl(context)).client(httpClient.build());

        builder.addConverterFactory(GsonConverterFactory.create(gson));

        return builder.build();
    }

    public static void setDemoMode (Context context, boolean demo) {
        clearInterceptors ();

        // Passing false leaves the list empty after clearing it. Passing true adds six entries,
        // each built from a JSON file name and the endpoint path of one of this package's
        // endpoints.
        if (demo) {
            attachInterceptor(new BaseInterceptor(context, "validateWorkStationUser.json", "flow/rest/validateWorkstationUser", false));
            attachInterceptor(new BaseInterceptor(context, "workStationConfiguration.json", "flow/rest/workstationConfiguration", false));
            attachInterceptor(new BaseInterceptor(context, "partsByWorkStation.json", "flow/rest/partsByWorkstation", false));
            attachInterceptor(new BaseInterceptor(context, "workStationList.json", "flow/rest/workstationList", false));
            attachInterceptor(new BaseInterceptor(context, "imagesAttachedList.json", "flow/rest/imagesAttachedList", false));
            attachInterceptor(new BaseInterceptor(context, "manualRequestWithLicense.json", "flow/rest/manualRequestWithLicense", false));
        }
    }

    public static void attachInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static void clearInterceptors() {
        interceptors.clear();
    }
}
