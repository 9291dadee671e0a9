/*
 * Runs the three delivery calls to the server through a Retrofit service and turns each outcome
 * into a view callback. Every request sends the username stored in preferences together with an
 * id. The calls are enqueued, so results arrive later in the callbacks. HTTP errors and unreadable
 * bodies become the generic error message. Transport failures go through verifyNetworkConnection,
 * which tells a missing connection apart from other failures. Several view calls check isActive
 * first, so a closed screen is not updated.
 */
package com.syrimex.flow.delivery.part;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.NetworkHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.delivery.DeliveryPartBody;
import com.syrimex.flow.rest.delivery.DeliveryPartRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeliveryRequestPartServices {

    private DeliveryRequestPartContract.View view;
    private String url;
    private Context context;
    private DeliveryPartRequest request;

    DeliveryRequestPartServices(Context context, DeliveryRequestPartContract.View view){
        this.context = context;
        this.view = view;
        // The service interface is created once per instance from RestFlow.getInstance and reused
        // for every call this object makes.
        this.request = RestFlow.getInstance(context).create(DeliveryPartRequest.class);
    }

    /**
     * Fetches a delivery for the user. A successful response whose delivery has a null id means
     * there is nothing to show, so the view gets showEmptyData instead of the details.
     */
    void getMaterialDelivery(int deliveryId){
        request.getNextDelivery(new DeliveryPartBody(PreferencesHelper.getString("username", context),deliveryId)).enqueue(new Callback<Delivery>() {
            @Override
            public void onResponse(Call<Delivery> call, Response<Delivery> response) {

                if (response.isSuccessful()){
                    Delivery deliveryDetail = response.body();
                    // Permissions are copied from preferences into the delivery before it reaches
                    // the view, so showDeliveryPartInformation receives them already filled in.
                    deliveryDetail.fillPermissionsFromPreferences(context);

                    if (deliveryDetail.getId() == null) {
                        if (view.isActive()) {
                            view.showEmptyData();
                        }
                    } else {
                        if (view.isActive()) {
                            view.showDeliveryPartInformation(deliveryDetail);
                        }
                    }
                } else {
                    if (view.isActive()){
                        view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                    }
                }
            }

            @Override
            public void onFailure(Call<Delivery> call, Throwable t) {
                // Retrofit calls onFailure for transport problems such as no connection or a
                // timeout. HTTP error codes arrive in onResponse instead.
                verifyNetworkConnection();
            }
        });
    }

    /**
     * Asks the server to cancel the given transaction. The id is sent as a string next to the
     * username.
     */
    void cancelMaterialDelivery(Integer transactionId){
        request.postCancelElements(new BasePostRequest(PreferencesHelper.getString("username", context), transactionId.toString())).enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                BaseDataResponse body = response.body();
                if (response.isSuccessful()) {
                    try {
                        // If the server reports failure and includes an error object, the generic
                        // message is shown. Without one, the server's message is shown with
                        // underscores turned into spaces, so ITEM_NOT_READY becomes ITEM NOT
                        // READY.
                        if ((body.isSuccess())) {
                            view.cancelDeliverySuccessfully();
                        } else {
                            if (body.getError() != null) {
                                view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                            } else {
                                view.showErrorMessage(body.getMessage().replaceAll("_", " "));
                            }
                        }
                    } catch (Exception e) {
                        // Reached when, for example, the body or its message is null. Any reply
                        // that cannot be read still gives the user the generic error.
                        if (view.isActive()) {
                            view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                        }
                    }
                } else {
                    if (view.isActive()) {
                        view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                verifyNetworkConnection();
            }
        });
    }

    /**
     * Follows the same flow as cancelMaterialDelivery, but posts to the completion endpoint and
     * reports completeDeliverySuccessfully on success.
     */
    void completeMaterialDelivery(Integer transactionId){
        request.postCompleteDelivery(new BasePostRequest(PreferencesHelper.getString("username", context), transactionId.toString())).enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                BaseDataResponse body = response.body();
                if (response.isSuccessful()) {

                    // As for cancelling, an exception here is shown as an unexpected error.
                    try {
                        if ((body.isSuccess())) {
                            view.completeDeliverySuccessfully();
                        } else {
                            if (body.getError() != null) {
                                view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                            } else {
                                view.showErrorMessage(body.getMessage().replaceAll("_", " "));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (view.isActive()) {
                            view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                        }
                    }


                } else {
                    if (view.isActive()) {
                        view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                verifyNetworkConnection();
            }
        });
    }

    /**
     * Chooses the error to show after a transport failure. With no network the connection message
     * is shown; in every other case the generic one is shown.
     */
    private void verifyNetworkConnection() {
        if (!NetworkHelper.hasNetworkConnection(context)) {
            if ((view.isActive())) {
                view.showErrorMessage(context.getResources().getString(R.string.could_not_establish_connection_to_network));
            }
        } else {
            view.showErrorMessage(context.getResources().getString(R.string.unexpected_error_happened));
        }
    }
}
