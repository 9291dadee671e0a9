/*
 * Builds a new Retrofit client on each getInstance call, using the server URL stored in
 * preferences and Gson conversion. The OkHttp client gets, in this order: an interceptor that
 * reads the whole response body and forces a logout when it finds codeError 401; the interceptors
 * in the static list; and a basic logging interceptor. The static list is shared by every client
 * built later. attachInterceptor or attachAllInterceptors must run before getInstance for their
 * entries to apply, and clearInterceptors affects only clients built after it.
 */
package com.syrimex.flow.rest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.syrimex.flow.R;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.instrumentation.BaseInterceptor;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestFlow {
    private static final String TAG = RestFlow.class.getSimpleName();
    /**
     * The list is read only when a client is built. Clients that already exist keep the
     * interceptors they got.
     */
    private static ArrayList<Interceptor> interceptors = new ArrayList<>();

    /**
     * Nothing is cached: each call builds a fresh OkHttpClient and Retrofit. The given context is
     * captured by the 401 handler for preferences, logout and the UI.
     */
    public static Retrofit getInstance(final Context context){

        final OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder();
        // Added first, so it is the outermost application interceptor. It sees the final response
        // only after the registered interceptors and the logger have run.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());

                ResponseBody bodyResponse = response.body();

                String mBody = "";
                int codeResponse = response.code();
                if(bodyResponse != null) {
                    BufferedSource source = bodyResponse.source();
                    // Buffers the full body. string() then consumes it, which is why a new
                    // ResponseBody is built from mBody further down.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Gson gson = new Gson();
                    mBody = bodyResponse.string();
                    ResponseError responseError = null;
                    // Text that does not parse into this shape, such as an HTML error page, throws
                    // here and is only logged. responseError stays null and no logout happens.
                    try {
                        responseError = gson.fromJson(mBody, ResponseError.class);
                    }catch(Exception ex){
                        LOGH.e(TAG, "server error");
                    }

                    // The codeError inside the JSON decides the logout, not the HTTP status. For
                    // example, an HTTP 200 carrying codeError 401 is rewritten to status 401.
                    if (responseError != null && responseError.codeError != null && responseError.codeError.intValue() == 401) {
                        LOGH.e(TAG, "force logout for token expired");
                        codeResponse = 401;

                        // The logout steps run only while a non-empty access token is stored.
                        // Without one, the status is still changed to 401 and nothing else
                        // happens.
                        String tokenAccess = PreferencesHelper.getString("PREF_TOKEN_ACCESS", context);
                        if(!tokenAccess.isEmpty()) {
                            LoginActivity.clearPref(context);

                            PreferencesHelper.putBoolean("PREF_TOAST_ENABLED", false, context);

                            // intercept may run off the main thread, so the dialog is posted to
                            // the UI thread. A context that is not an Activity cannot host the
                            // dialog, so the login screen is launched directly instead.
                            if(context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openDialogLogin((Activity) context);
                                    }
                                });
                            }else{
                                LoginActivity.launch(context);
                                LOGH.e(TAG, "context is not child of the Activity");
                            }
                        }
                    }
                }
                // Rebuilds the body from the saved text with the original content type, so callers
                // can still read it. When there was no body, an empty text body with no content
                // type is attached.
                ResponseBody resBdy = ResponseBody.create(bodyResponse != null ? bodyResponse.contentType() : null, mBody);
                // Keeps the original status unless the 401 branch replaced it.
                return response.newBuilder().body(resBdy).code(codeResponse).build();
            }
        });
        // Registered interceptors sit between the 401 handler and the logger, in the order they
        // were attached.
        for(Interceptor interceptor : interceptors){
            httpClient.addInterceptor(interceptor);
        }
        HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LOGH.d(TAG, message);
            }
        };
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(logger);
        // BASIC logs only the request and response lines, not headers or bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(httpLoggingInterceptor);

        // The base URL is read from preferences on every call, so a changed server URL applies to
        // the next client. Retrofit requires the URL to end in a slash.
        return new Retrofit.Builder()
                .baseUrl(PreferencesHelper.getServerUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
    }

    /**
     * Duplicates are not filtered: attaching the same interceptor twice adds it twice.
     */
    public static void attachInterceptor(Interceptor interceptor){
        interceptors.add(interceptor);
    }

    public static void clearInterceptors(){
        interceptors.clear();
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the login button. That button starts
     * login and finishes the current activity.
     */
    private static void openDialogLogin(final Activity activity) {
        LOGH.d(TAG, "openDialogLogin()");

        new AlertDialog.Builder(activity).setTitle(R.string.session_has_expired)
                .setMessage(R.string.please_login_again)
                .setCancelable(false).setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoginActivity.launch(activity);
                activity.finish();
            }
        }).create().show();
    }

    /**
     * Registers one BaseInterceptor per file path and endpoint name. Two entries share
     * assetDetails, and the asset1 file is attached before the not-found file. Calling this method
     * again adds every entry a second time.
     */
    public static void attachAllInterceptors(Context context) {
        RestFlow.attachInterceptor(new BaseInterceptor(context, "assets/assetsDetail/asset1.json", "assetDetails"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "auth/login_all_features.json", "validateUser"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "assets/assets.json", "assetList"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "assets/asset_type_list.json", "assetTypeList"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "assets/assetsDetail/asset_not_found.json", "assetDetails"));

        RestFlow.attachInterceptor(new BaseInterceptor(context, "part_routes/part_route_list.json", "partRouteList"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "part_routes/part_route_detail.json", "partRoute"));

        RestFlow.attachInterceptor(new BaseInterceptor(context, "route_selection/route_list.json", "routeList"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "route_selection/route_selection.json", "routeSelection"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "route_selection/update_route.json", "updateRoute"));

        RestFlow.attachInterceptor(new BaseInterceptor(context, "material_pick/pick_list.json", "pickList"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "material_pick/pick_elements.json", "pickElements"));
        RestFlow.attachInterceptor(new BaseInterceptor(context, "material_pick/next_request_mobile.json", "nextRequestMobile"));

        RestFlow.attachInterceptor(new BaseInterceptor(context, "material_delivery/delivery_list.json", "deliveryList"));
    }

}
