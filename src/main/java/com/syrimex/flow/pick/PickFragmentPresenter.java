/*
 * Drives the pick list screen on a device with a handheld scanner. It turns each request from the
 * view into an asynchronous Retrofit call and pushes the outcome back into the view. Lists are
 * loaded through doRequest, either as a fresh load or as a page of rows. Beginning delivery sends
 * one call per id through doBeginDeliveries. A scanned barcode is checked by validateAsset, and a
 * mag rack is submitted by sendDeliveriesWithMagRack. Every request carries the username read from
 * preferences. The scanner lifecycle calls pass straight to the ScannerHH superclass.
 */
package com.syrimex.flow.pick;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.AssetHelper;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.magrack.BarCodePostRequest;
import com.syrimex.flow.rest.magrack.PickMagRackPostRequest;
import com.syrimex.flow.rest.magrack.PickMagRackRequest;
import com.syrimex.flow.rest.magrack.PickMagRackResponse;
import com.syrimex.flow.rest.magrack.ScanMagRackResponse;
import com.syrimex.flow.rest.pick.PickDataRequest;
import com.syrimex.flow.rest.pick.PickListBody;
import com.syrimex.flow.rest.pick.PickListRequest;
import com.syrimex.flow.rest.pick.PickListResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Listens to user actions from the UI and to results from {@link ScannerHH}, retrieves the data and updates the
 * UI as required.
 */
public class PickFragmentPresenter extends ScannerHH implements PickFragmentContract.Presenter {

    /**
     * The screen being driven. The callbacks in validateAsset, doRequest and doBeginDeliveries
     * test isActive() before touching it, because their responses arrive asynchronously and the
     * screen may be gone by then.
     */
    private PickFragmentContract.View view;

    /**
     * Log tag for the debug line written by doBeginDelivery.
     */
    private static final String TAG = PickFragmentPresenter.class.getSimpleName();

    /**
     * Shared CheckedListHelper singleton holding the pending pick list; each successful
     * begin-delivery response removes its id from it.
     */
    private CheckedListHelper instance;

    public PickFragmentPresenter(PickFragmentContract.View view, ScannerHHContract.View viewBase) {
        this.view = view;
        // Registering here lets the view call back into this presenter as soon as it has been
        // built.
        this.view.setPresenter(this);
        // viewBase is a field inherited from ScannerHH and is filled from the second constructor
        // argument.
        this.viewBase = viewBase;
        instance = CheckedListHelper.getInstance();
    }

    @Override
    public void start(Context context) {
        // Starting the screen is the same as a full refresh: the view is reset and the list is
        // requested as a fresh list.
        getItems(context);
    }

    @Override
    public void getItems(Context context, int page) { //handle pagination
        // The page argument is used as the first row, and the range ends ten rows after it. For
        // example, page 20 requests rows 20 to 30 with freshList false. Unlike the refresh path,
        // the screen is not reset first.
        int end = page + 10;
        doRequest(context, page, end, false);
    }

    @Override
    public void getItems(Context context) { //handle refresh pages
        // Clearing the screen before the request keeps the reloaded items from being shown
        // alongside the old ones.
        view.resetScreen();
        int start = 0;
        int end = 0;
        // A refresh sends rowStart and rowEnd both as 0 with freshList true, which is what sets it
        // apart from a paged request in PickListBody.
        boolean freshList = true;
        doRequest(context, start, end, freshList);
    }

    @Override
    public void createScanHH(Context context) {
        // Each of the four scanner lifecycle methods delegates one-to-one to the matching
        // ScannerHH method.
        super.createScan(context);
    }

    @Override
    public void resumeScanHH() {
        super.resumeScan();
    }

    @Override
    public void pauseScanHH() {
        super.pauseScan();
    }

    @Override
    public void destroyScanHH() {
        super.destroyScan();
    }

    @Override
    public void doBeginDelivery(Context context, ArrayList<Integer> listDeliveryIds) {
        LOGH.d(TAG, "doBeginDelivery(), " + listDeliveryIds.size() + " items");
        // One progress dialog covers the whole batch. Only the call for the last id carries the
        // flag that lets its success report beginDeliverySuccessfully. With an empty list no
        // request is sent.
        view.showProgressDialog(true);
        // counter starts at 1 and is incremented after each id, so it equals size only on the
        // final id. With ids [7, 9, 12] the three calls get false, false, true.
        int counter = 1; //flag to remove dialog
        for (Integer listDeliveryId : listDeliveryIds) {
            int size = listDeliveryIds.size();
            if (counter == size) {
                doBeginDeliveries(context, listDeliveryId, true);
            } else {
                doBeginDeliveries(context, listDeliveryId, false);
            }
            counter++;
        }
    }

    @Override
    public void validateAsset(Context context, String barCode) {
        String username = PreferencesHelper.getString("username", context);
        BarCodePostRequest barCodePostRequest = new BarCodePostRequest(username, barCode);
        // The username and the scanned barcode are posted through postMagRack, and the callbacks
        // below handle the reply off the calling thread.
        Call<ScanMagRackResponse> scanMagRackResponseCall = RestFlow.getInstance(context).create(PickDataRequest.class).postMagRack(barCodePostRequest);
        scanMagRackResponseCall.enqueue(new Callback<ScanMagRackResponse>() {
            @Override
            public void onResponse(Call<ScanMagRackResponse> call, Response<ScanMagRackResponse> response) {
                ScanMagRackResponse scanMagRackResponse = response.body();
                // A body is required as well as a successful status. A failing status or a null
                // body both lead to the generic unexpected-error view.
                if (response.isSuccessful() && scanMagRackResponse != null) {
                    if (scanMagRackResponse.isSuccess()) {
                        if (view.isActive()) { //check for view availability
                            // Both getAssetID() and getAssetId() are handed to the view exactly as
                            // the response supplies them.
                            view.showMagRackAssigned(scanMagRackResponse.getAssetID(), scanMagRackResponse.getAssetId());
                        }
                    } else {
                        if (view.isActive()) {
                            // When the server rejects the barcode, its own message is shown
                            // unchanged.
                            view.failedToResponse(scanMagRackResponse.getMessage());
                        }
                    }
                } else {
                    if (view.isActive()) {
                        view.showUnexpectedError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ScanMagRackResponse> call, Throwable t) {
                // Transport or conversion failures get the same generic error as a bad status.
                if (view.isActive()) {
                    view.showUnexpectedError();
                }
            }
        });
    }

    @Override
    public void sendDeliveriesWithMagRack(final Context context, String magRackCodeValue) {
        String username = PreferencesHelper.getString("username", context);
        PickMagRackPostRequest postRequest = new PickMagRackPostRequest(username, magRackCodeValue);
        // The username and the mag rack code are posted through PickMagRackRequest.
        Call<PickMagRackResponse> listCall = RestFlow.getInstance(context).create(PickMagRackRequest.class).post(postRequest);
        listCall.enqueue(new Callback<PickMagRackResponse>() {
            @Override
            public void onResponse(Call<PickMagRackResponse> call, Response<PickMagRackResponse> response) {
                PickMagRackResponse preDeliveryResponse = response.body();
                if (response.isSuccessful()) {
                    // Any exception while reading the body, such as a null body or a null message,
                    // falls back to the generic failed_mag_rack_assigned text.
                    try {
                        //mag rack assigned successfully
                        if (preDeliveryResponse.isSuccess()) {
                            view.deliveryWithMagRackSucessfull();
                        } else if (preDeliveryResponse.getError() != null) { //error response from server
                            // When the server sends an error object, the generic failed text is
                            // shown instead of its content.
                            view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));

                        } else {      //there is a message to get the code
                            // Otherwise the server message is shown with underscores turned into
                            // spaces, so MAG_RACK_IN_USE would appear as MAG RACK IN USE.
                            view.failedToDeliveryWithMagRackResponse(preDeliveryResponse.getMessage().replaceAll("_", " "));
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                    }
                } else { //response was unsuccessful
                    view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                }
            }

            @Override
            public void onFailure(Call<PickMagRackResponse> call, Throwable t) {
                // For a transport failure, the throwable's own message goes straight to the view.
                view.failedToDeliveryWithMagRackResponse(t.getMessage());
            }
        });
    }

    /**
     * Loads a range of pick items
     */
    private void doRequest(Context context, int rowStart, int rowEnd, boolean freshList) {
        String username = PreferencesHelper.getString("username", context);
        // The body combines the username, the requested row range and the freshList flag.
        PickListBody pickListBody = new PickListBody(username, rowStart, rowEnd, freshList);
        Retrofit flow = RestFlow.getInstance(context);
        Call<PickListResponse> listCall = flow.create(PickListRequest.class).getList(pickListBody);
        listCall.enqueue(new Callback<PickListResponse>() {
            @Override
            public void onResponse(Call<PickListResponse> call, Response<PickListResponse> response) {
                PickListResponse pickListResponse = response.body();
                if (response.isSuccessful()) {
                    try {
                        // A null body, a total of zero and an empty data list all count as no
                        // items. The checks short-circuit in that order, so getTotal() and
                        // getData() are read only when a body exists.
                        if (pickListResponse == null || pickListResponse.getTotal() == 0 || pickListResponse.getData().isEmpty()) {
                            if (view.isActive()) {
                                view.showEmptyItems();
                            }
                        } else {
                            if (view.isActive()) {
                                // The mag rack permission from the server is stored globally, and
                                // the items shown, only while the view is active.
                                AssetHelper.getInstance();
                                // The flag goes into the static AssetHelper setting before
                                // addItems, so it is already in place when the view receives the
                                // new rows.
                                AssetHelper.setIsUserAllowedToScanMagRack(pickListResponse.getUserAllowedToScanMagRack());
                                view.addItems(pickListResponse.getData());
                            }
                        }
                    } catch (Exception exp) {
                        // An exception while reading the body is printed, and the view is left
                        // unchanged.
                        exp.printStackTrace();
                    }
                } else {
                    if (view.isActive()) {
                        // A failing HTTP status shows the generic unexpected error.
                        view.showUnexpectedError();
                    }
                }
            }

            @Override
            public void onFailure(Call<PickListResponse> call, Throwable t) {
                if (view.isActive()) {
                    view.showUnexpectedError();
                }
            }
        });
    }

    /**
     * Begin Delivery for an item in detail
     */
    private void doBeginDeliveries(Context context, final Integer idToCheckPending, final boolean isLastElementInArray) {
        // Each delivery id becomes its own POST to PickDataRequest, sent together with the
        // username.
        String username = PreferencesHelper.getString("username", context);
        //delivery id is sent as a string
        BasePostRequest request = new BasePostRequest(username, idToCheckPending.toString());
        Retrofit flow = RestFlow.getInstance(context);
        Call<BaseDataResponse> detailsCall = flow.create(PickDataRequest.class).post(request);
        detailsCall.enqueue(new Callback<BaseDataResponse>() {
            @Override
            public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                BaseDataResponse baseDataResponse = response.body();
                if (response.isSuccessful()) {
                    try {
                        if (baseDataResponse.isSuccess()) {
                            // On success the id is dropped from the shared pending list, even when
                            // the view is no longer active.
                            instance.removeElement(instance.getListMaterialPickPending(), idToCheckPending);
                            //check if is last element to remove progress dialog
                            if (isLastElementInArray) {
                                // Only the call flagged as last reports success to the view;
                                // earlier successes only update the pending list.
                                if (view.isActive()) {
                                    view.beginDeliverySuccessfully();
                                }
                            }
                        } else {
                            if (view.isActive()) {
                                // An error object yields the generic response_was_unsuccessful
                                // text. Otherwise the server message is shown with underscores as
                                // spaces.
                                if (baseDataResponse.getError() != null) {
                                    view.failedToResponse(context.getString(R.string.response_was_unsuccessful));
                                } else { //there is a valid message to display
                                    view.failedToResponse(baseDataResponse.getMessage().replaceAll("_", " "));
                                }
                            }
                        }
                    } catch (Exception exp) {
                        // An exception while reading the body, for example a null body, is
                        // printed, and nothing is shown.
                        exp.printStackTrace();
                    }
                } else {
                    if (view.isActive()) {
                        // A failing HTTP status shows the generic unsuccessful text.
                        view.failedToResponse(context.getString(R.string.response_was_unsuccessful));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                if (view.isActive()) {
                    // on_failure is used as a format string and receives the throwable's message
                    // as its argument.
                    String message = String.format(context.getString(R.string.on_failure), t.getMessage());
                    view.failedToResponse(message);
                }
            }
        });
    }
}
