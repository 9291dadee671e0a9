/*
 * Drives the exception-condition selection screen: start keeps the delivery id and loads that
 * delivery's conditions, and post sends the chosen condition and passes the outcome to the view.
 * Both paths build a Retrofit service through RestFlow and run it with enqueue, so results arrive
 * later in callbacks that call the view. getItems(Context) reuses the delivery id stored by start.
 * post stores its request, list flag and count in fields that its response callback reads to pick
 * which view method to call.
 */
package com.syrimex.flow.exception.condition;

import android.content.Context;

import com.syrimex.flow.BasicPresenter;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.Exception.ExceptionCoditionPostRequest;
import com.syrimex.flow.rest.Exception.ExceptionConditionDataRequest;
import com.syrimex.flow.rest.Exception.ExceptionConditionListBody;
import com.syrimex.flow.rest.Exception.ExceptionConditionListRequest;
import com.syrimex.flow.rest.Exception.ExceptionConditionListResponse;
import com.syrimex.flow.rest.RestFlow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter half of ExceptionSelectionContract; every result reaches the screen only through the
 * view it is built with.
 */
class ExceptionSelectionPresenter extends BasicPresenter implements ExceptionSelectionContract.Presenter {

    private ExceptionSelectionContract.View view;
    /**
     * Set by start(Context, Integer) and read by getItems(Context) on each reload.
     */
    private Integer deliveryId;
    private ExceptionCoditionPostRequest exceptionCoditionPostRequest;
    /**
     * Chooses the success path in doExceptionConditionPickPost: true reports countDelivery, false
     * hands the posted request back to the view.
     */
    private boolean isDeliveryList;
    private int countDelivery;


    ExceptionSelectionPresenter(ExceptionSelectionContract.View view) {
        this.view = view;
        // Registers itself with the view so the view can call back into this presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void start(Context context, Integer deliveryId) {
        this.deliveryId = deliveryId;
        getItems(context);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void post(Context context, ExceptionCoditionPostRequest exceptionCoditionPostRequest, boolean isDeliveryList, int countDelivery) {
        this.isDeliveryList = isDeliveryList;
        this.exceptionCoditionPostRequest = exceptionCoditionPostRequest;
        this.countDelivery = countDelivery;
        doExceptionConditionPickPost(context);
    }

    @Override
    public void getItems(Context context) {
        // Clears the screen before the request is sent, so the old list is gone while the reload
        // runs.
        view.resetScreen();
        // Offset 0, limit 0 and onlyPending true are fixed here; only the delivery id varies
        // between calls.
        doRequestException(context, deliveryId, 0, 0, true);
    }

    @Override
    public void getItems(Context context, int i) {

    }


    /**
     * Metodo para realizar la peticion Rest con Retrofit
     * */
    private void doRequestException(Context context, int deliveryId, int offset, int limit, boolean onlyPending) {

        // The request body carries the username stored under the "username" preference, plus the
        // paging values and the delivery id.
        RestFlow.getInstance(context).create(ExceptionConditionListRequest.class)
                .getList(new ExceptionConditionListBody(PreferencesHelper.getString("username",
                        context),
                        offset, limit, onlyPending, deliveryId))
                .enqueue(new Callback<ExceptionConditionListResponse>() {
                    @Override
                    public void onResponse(Call<ExceptionConditionListResponse> call,
                                           Response<ExceptionConditionListResponse> response) {
                        if (response.isSuccessful()) {
                            ExceptionConditionListResponse conditionListResponse = response.body();

                            // Either signal counts as empty: a total of 0, or an empty data list
                            // even when the total is non-zero.
                            if(conditionListResponse.getTotal() == 0 || conditionListResponse.getData().isEmpty()) {
                                view.showEmptyItems();
                            }else {
                                view.addItems(conditionListResponse.getData());
                            }

                        } else {
                            // Any non-2xx status lands here; the status code and body are not
                            // inspected.
                            view.showUnexpectedError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ExceptionConditionListResponse> call, Throwable t) {
                        view.showUnexpectedError();
                    }
                });

    }

    /**
     * Posts the selected exception condition
     */
    private void doExceptionConditionPickPost(Context context) {

        RestFlow.getInstance(context).create(ExceptionConditionDataRequest.class)
                .post(exceptionCoditionPostRequest)
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        // The body is read before the success check so that the catch block below
                        // can still test it.
                        BaseDataResponse dataResponse = response.body();

                        // Results are dropped when the view is no longer active, so no view method
                        // runs on a detached screen.
                        if (response.isSuccessful() && view.isActive()) {
                            try {

                                if (dataResponse != null && dataResponse.isSuccess()) {
                                    if(isDeliveryList){
                                        view.exceptionConditionForDeliveriesSelected(countDelivery);
                                    }else{
                                        view.checkForNextAction(exceptionCoditionPostRequest);
                                    }

                                } else {
                                    // A server message is shown only when there is no error
                                    // object; underscores become spaces, so "NOT_FOUND" is shown
                                    // as "NOT FOUND".
                                    if (dataResponse != null && dataResponse.getError() == null
                                            && dataResponse.getMessage() != null) {
                                        view.exceptionConditionFailed(
                                                dataResponse.getMessage().replaceAll("_", " "));
                                    } else {
                                        view.exceptionConditionFailed(context.getResources().getString(R.string.failed_exception_exceptions));
                                    }
                                }
                            }catch(Exception e) {
                                e.printStackTrace();

                                // With no body or no error object, the exception's own message is
                                // shown, with underscores turned into spaces.
                                if (dataResponse == null || dataResponse.getError() == null) {
                                    view.exceptionConditionFailed(
                                            e.getMessage().replaceAll("_", " "));
                                } else {
                                    view.exceptionConditionFailed(context.getResources().getString(R.string.failed_exception_exceptions));
                                }
                            }
                        } else if (view.isActive()) {
                            view.exceptionConditionFailed(context.getResources().getString(R.string.failed_exception_exceptions));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        if (view.isActive()) {
                            // Transport failures use the failed_to_response string, not the
                            // failed_exception_exceptions text used for server-side failures.
                            view.exceptionConditionFailed(context.getResources().getString(R.string.failed_to_response));
                        }
                    }
                });
    }


}
