package com.syrimex.flow.instrumentation;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Answers the requests of one endpoint with a JSON file bundled in the assets, without sending
 * them; every other request is passed on unchanged.
 */
public class BaseInterceptor implements Interceptor {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    private final String assetPath;
    private final String endpointName;

    /**
     * @param context      Used to open the assets
     * @param assetPath    Path of the JSON file inside the assets folder, e.g. "auth/login_all_features.json"
     * @param endpointName Last part of the request path it answers, e.g. "validateUser"
     */
    public BaseInterceptor(Context context, String assetPath, String endpointName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.assetPath = assetPath;
        this.endpointName = endpointName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Matched on whole path segments, so "partRoute" does not answer ".../partRouteList".
        if (!request.url().encodedPath().endsWith("/" + endpointName)) {
            return chain.proceed(request);
        }
        // A missing asset throws here, and the call fails as a network error would.
        String json = JsonLocalUtils.readAsset(context, assetPath);
        // Code 200, because Retrofit gives no body for other codes.
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body(ResponseBody.create(JSON, json))
                .build();
    }
}
