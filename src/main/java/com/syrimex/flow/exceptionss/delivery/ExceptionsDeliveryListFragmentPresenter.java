/*
 * Loads deliveries with exceptions for the logged-in user in windows of ten and sends complete or
 * cancel requests for a list of delivery ids, one request per id, reporting back through the
 * contract's View. Every request takes the user name from preferences and is enqueued
 * asynchronously with Retrofit; each callback first checks view.isActive so nothing is pushed to a
 * view that is no longer attached. For batch actions only the request for the final id in the list
 * reports success, while any request that fails reports its own failure.
 */
package com.syrimex.flow.exceptionss.delivery;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.Exception.ExceptionCancelDeliveryDataRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.delivery.DeliveryListBody;
import com.syrimex.flow.rest.delivery.DeliveryListRequest;
import com.syrimex.flow.rest.delivery.DeliveryListResponse;
import com.syrimex.flow.rest.delivery.DeliveryPartRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExceptionsDeliveryListFragmentPresenter implements ExceptionsDeliveryListFragmentContract.Presenter {

    private ExceptionsDeliveryListFragmentContract.View view;

    /**
     * Registers itself with the view on construction, so the view can call back into the presenter
     * as soon as the presenter exists.
     */
    public ExceptionsDeliveryListFragmentPresenter(ExceptionsDeliveryListFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start(Context context) {
        getItems(context);
    }

    @Override
    public void getItems(Context context, int start) {
        // Loads the window from start to start + 10 without resetting the screen and with clean
        // false; start 10 requests 10 to 20.
        doRequest(context, start, start + 10, false);
    }

    @Override
    public void getItems(Context context) {
        // A full reload clears the adapter and shows progress before requesting the first window,
        // 0 to 10, with clean true.
        view.resetScreen();
        doRequest(context, 0, 10, true);
    }

    @Override
    public void doDeliveryCompleteExceptionDelivery(Context context,
                                                    ArrayList<Integer> exceptionsDeliveryArray) {
        view.showProgressDialog(true, R.string.delivery_complete);
        // Counts from 1 so that only the last id is flagged; for three ids the flags are false,
        // false, true.
        int count = 1;
        int size = exceptionsDeliveryArray.size();
        for (Integer id : exceptionsDeliveryArray) {
            if (count == size) {
                deliveryCompleteExceptionDelivery(context, id, true);
            } else {
                deliveryCompleteExceptionDelivery(context, id, false);
            }
            count++;
        }
    }

    @Override
    public void doCancelExceptionDelivery(Context context,
                                          ArrayList<Integer> exceptionsDeliveryArray) {
        // Shows the cancel progress dialog once, before any of the per-id cancel calls are
        // enqueued.
        view.showProgressDialog(true, R.string.cancel_exception);
        int count = 1;
        int size = exceptionsDeliveryArray.size();
        for (Integer id : exceptionsDeliveryArray) {
            if (count == size) {
                cancelExceptionDelivery(context, id, true);
            } else {
                cancelExceptionDelivery(context, id, false);
            }
            count++;
        }
    }

    // API RETROFIT

    private void doRequest(final Context context, int start, int stop, boolean clean) {
        DeliveryListRequest service =
                RestFlow.getInstance(context).create(DeliveryListRequest.class);

        // The user name stored under "username" in preferences identifies whose deliveries are
        // listed.
        String user = PreferencesHelper.getString("username", context);
        Call<DeliveryListResponse> response = service.getDeliveryExceptionList(new DeliveryListBody(user,
                                                                                                    start,
                                                                                                    stop,
                                                                                                    clean));

        response.enqueue(new Callback<DeliveryListResponse>() {
            @Override
            public void onResponse(Call<DeliveryListResponse> call,
                                   Response<DeliveryListResponse> response) {
                if (response.isSuccessful()) {
                    DeliveryListResponse dataResponse = response.body();
                    // A total of zero or an empty data list is shown as the empty state rather
                    // than as an empty list.
                    if (dataResponse.getTotal() != 0 && !dataResponse.getData()
                                                                     .isEmpty()) {
                        if (view.isActive()) {
                            List<Delivery> deliveries = dataResponse.getData();
                            for (Delivery deliv : deliveries) {
                                // Each delivery gets its permissions from preferences before it
                                // reaches the adapter.
                                deliv.fillPermissionsFromPreferences(context);
                            }
                            view.addItems(deliveries);
                        }
                    } else {
                        if (view.isActive()) {
                            view.showEmptyItems();
                        }
                    }
                } else {
                    // A non-2xx HTTP response is reported with the same generic error as a network
                    // failure.
                    if (view.isActive()) {
                        view.showUnexpectedError();
                    }
                }
            }

            @Override
            public void onFailure(Call<DeliveryListResponse> call,
                                  Throwable t) {
                if (view.isActive()) {
                    view.showUnexpectedError();
                }
            }
        });
    }

    private void deliveryCompleteExceptionDelivery(final Context context,
                                                   Integer id, final boolean isLastElement) {

        DeliveryPartRequest service = RestFlow.getInstance(context)
                                              .create(DeliveryPartRequest.class);

        String user = PreferencesHelper.getString("username", context);
        Call<BaseDataResponse> response = service.postCompleteDelivery(new BasePostRequest(user,
                                                                                           id.toString()));

        response.enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call,
                                   Response<BaseDataResponse> response) {
                // The body is read before the success check and is only used when the response is
                // successful.
                BaseDataResponse dataResponse = response.body();

                if (response.isSuccessful() && view.isActive()) {
                    // An exception thrown while handling the body, as for a body without a message,
                    // is printed and reported to the view as a failed completion.
                    try {
                        if (dataResponse.isSuccess()) {
                            // Only the request for the last id reports success; earlier ids that
                            // succeed stay silent.
                            if (isLastElement && view.isActive()) {
                                view.deliveryCompleteSuccessfully();
                            }
                        } else {
                            // With no error object, the server's message is shown with underscores
                            // turned into spaces, so "NOT_FOUND" becomes "NOT FOUND"; with an
                            // error object a fixed failure string is shown instead.
                            if (dataResponse.getError() == null) {
                                String errorMessage =
                                        dataResponse.getMessage()
                                                    .replaceAll("_", " ");
                                view.failedToResponse(errorMessage);
                            } else {
                                view.failedToResponse(context.getResources()
                                                             .getString(R.string.failed_delivery_complete_exceptions));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.failedToResponse(context.getResources()
                                                     .getString(R.string.failed_delivery_complete_exceptions));
                    }
                } else {
                    // An unsuccessful HTTP status shows the fixed completion-failure string, but
                    // only while the view is attached.
                    if (view.isActive()) {
                        view.failedToResponse(context.getResources()
                                                     .getString(R.string.failed_delivery_complete_exceptions));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call,
                                  Throwable t) {
                if (view.isActive()) {
                    // Network failures show the fixed failure text followed directly by the
                    // throwable's message.
                    view.failedToResponse(context.getResources()
                                                 .getString(R.string.failed_to_response) + t.getMessage());
                }
            }
        });
    }

    private void cancelExceptionDelivery(final Context context,
                                         Integer id, final boolean isLastElement) {

        // Same flow as completion, but against the cancel endpoint and with cancel-specific
        // failure strings.
        ExceptionCancelDeliveryDataRequest service =
                RestFlow.getInstance(context).create(ExceptionCancelDeliveryDataRequest.class);
        String user = PreferencesHelper.getString("username", context);
        Call<BaseDataResponse> response = service.post(new BasePostRequest(user,
                                                                           id.toString()));

        response.enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call,
                                   Response<BaseDataResponse> response) {
                BaseDataResponse dataResponse = response.body();
                if (response.isSuccessful() && view.isActive()) {
                    try {
                        if (dataResponse.isSuccess()) {
                            if (isLastElement && view.isActive()) {
                                view.cancelElementsDeliverySuccessfully();
                            }
                        } else {
                            // Same rule as in completion with the branches in the opposite order:
                            // an error object gives the fixed cancel-failure string, otherwise the
                            // server message with underscores as spaces.
                            if (dataResponse.getError() != null) {
                                view.failedToResponse(context.getResources()
                                                             .getString(R.string.failed_canceled_exceptions));
                            } else {
                                String errorMessage =
                                        dataResponse.getMessage()
                                                    .replaceAll("_", " ");
                                view.failedToResponse(errorMessage);
                            }
                        }
                    } catch (Exception e) {
                        // An exception thrown while reading the body, for example a missing
                        // message, is printed and shown as the fixed cancel-failure string.
                        e.printStackTrace();
                        view.failedToResponse(context.getResources()
                                                     .getString(R.string.failed_canceled_exceptions));
                    }
                } else {
                    if (view.isActive()) {
                        view.failedToResponse(context.getResources()
                                                     .getString(R.string.failed_canceled_exceptions));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call,
                                  Throwable t) {
                if (view.isActive()) {
                    view.failedToResponse(context.getResources()
                                                 .getString(R.string.failed_to_response) + t.getMessage());
                }
            }
        });
    }
}
