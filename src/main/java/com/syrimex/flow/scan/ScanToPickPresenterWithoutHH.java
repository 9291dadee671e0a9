/*
 * Presenter used when the handheld preference is off. It makes the same three server calls as the
 * handheld presenter, listing the assigned deliveries, verifying a code and cancelling a delivery,
 * but its scanner lifecycle methods do nothing, so codes arrive only through the fragment's hidden
 * barcode field. Each request is an asynchronous Retrofit call through RestFlow carrying the
 * username from preferences, and each callback updates the view only while view.isActive() is
 * true. Unlike the handheld presenter, HTTP errors while verifying or cancelling show the generic
 * unexpected-error toast rather than a specific message.
 */
package com.syrimex.flow.scan;

import android.content.Context;

import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.DeliveryScanToPick;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.delivery.CancelRequest;
import com.syrimex.flow.rest.magrack.BarCodePostRequest;
import com.syrimex.flow.rest.scan.ScanToPickListPostRequest;
import com.syrimex.flow.rest.scan.ScanToPickListRequest;
import com.syrimex.flow.rest.scan.ScanToPickListResponse;
import com.syrimex.flow.rest.scan.ScanToPickRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanToPickPresenterWithoutHH implements ScanToPickContract.Presenter {

    private ScanToPickContract.View view;

    /**
     * Registers itself with the view, and setPresenter is the only link the fragment keeps to it.
     */
    public ScanToPickPresenterWithoutHH(ScanToPickContract.View view) {

        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void getItems(Context context) {
        // Clears the rows and shows progress before the list request, whose callback ends the
        // loading state.
        view.resetScreen();
        requestGetScanList(context);
    }

    @Override
    public void getItems(Context context, int page) {
        //This list isn't paginated, but BasePaginationPresenter requires this method
    }

    @Override
    public void start(Context context) {
        // Each fragment start reloads the whole list.
        getItems(context);
    }

    @Override
    public void createScanHH(Context context) {
        //Handheld scanning is implemented in ScanToPickPresenter
    }

    @Override
    public void resumeScanHH() {
        //Handheld scanning is implemented in ScanToPickPresenter
    }

    @Override
    public void pauseScanHH() {
        //Handheld scanning is implemented in ScanToPickPresenter
    }

    @Override
    public void destroyScanHH() {
        //Handheld scanning is implemented in ScanToPickPresenter
    }

    @Override
    public void verifyCodeScanned(Context context, String code) {
        // Sends the username and the scanned code; the reply is a DeliveryScanToPick whose success
        // flag decides between a new row and an alert.
        RestFlow.getInstance(context)
                .create(ScanToPickRequest.class)
                .post(new BarCodePostRequest(
                        PreferencesHelper.getString("username", context),
                        code
                ))
                .enqueue(new Callback<DeliveryScanToPick>() {
                    @Override
                    public void onResponse(Call<DeliveryScanToPick> call, Response<DeliveryScanToPick> response) {
                        DeliveryScanToPick deliveryScanToPick = response.body();
                        // On an HTTP error, or a success without a body, the body is not read. The
                        // user sees the generic unexpected-error toast, which also closes the
                        // progress dialog.
                        if (!response.isSuccessful() || deliveryScanToPick == null){
                            if (view.isActive())
                                view.showUnexpectedError();
                            return;
                        }

                        // On success the scanned delivery becomes a new row. Otherwise, a missing
                        // success flag included, the server message is shown as an alert, and
                        // nothing is shown when the message is empty.
                        if (deliveryScanToPick.getSuccess() != null && deliveryScanToPick.getSuccess()) {
                            if (view.isActive())
                                view.addItemScanned(deliveryScanToPick);
                        } else {
                            if (view.isActive())
                                view.showDialogAlert(deliveryScanToPick.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(Call<DeliveryScanToPick> call, Throwable t) {
                        if (view.isActive())
                            view.showUnexpectedError();
                    }
                });
    }

    @Override
    public void cancelDelivery(Context context, final Integer id, final int position) {
        RestFlow.getInstance(context)
                .create(CancelRequest.class)
                .postCancelElements(new BasePostRequest(
                        PreferencesHelper.getString("username", context),
                        id.toString()
                ))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        BaseDataResponse baseDataResponse = response.body();

                        // HTTP errors give the generic toast, which also closes the removing
                        // dialog.
                        if (!response.isSuccessful()){
                            if (view.isActive())
                                view.showUnexpectedError();
                            return;
                        }

                        // On success the row at the tapped position is removed together with its
                        // part number.
                        if (baseDataResponse.isSuccess()) {
                            if (view.isActive())
                                view.cancelDeliverySuccessfully(position);
                        } else {
                            // Otherwise the server message is shown, and an empty message only
                            // closes the progress dialog.
                            if (view.isActive())
                                view.showErrorMessage(baseDataResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        // Network or conversion failures close the progress dialog through the
                        // generic toast.
                        if (view.isActive())
                            view.showUnexpectedError();
                    }
                });
    }

    private void requestGetScanList(final Context context) {
        RestFlow.getInstance(context)
                .create(ScanToPickListRequest.class)
                .getList(new ScanToPickListPostRequest(
                        PreferencesHelper.getString("username", context)
                ))
                .enqueue(new Callback<ScanToPickListResponse>() {
                    @Override
                    public void onResponse(Call<ScanToPickListResponse> call, Response<ScanToPickListResponse> response) {
                        // HTTP errors give the generic unexpected-error toast.
                        if (!response.isSuccessful()) {
                            if (view.isActive())
                                view.showUnexpectedError();
                            return;
                        }

                        ScanToPickListResponse scanToPickListResponse = response.body();

                        // The route is set before the rows. An empty data list shows the empty
                        // state, which replaces the route label with not assigned, and otherwise
                        // the rows are appended.
                        if (scanToPickListResponse.isSuccess()){
                            if (view.isActive())
                                view.routeAssigned(scanToPickListResponse.getRoute());

                            if (scanToPickListResponse.getData().isEmpty()){
                                if (view.isActive()) view.showEmptyItems();
                            } else {
                                if (view.isActive()) view.addItems(scanToPickListResponse.getData());
                            }
                        } else {
                            // A failed result shows the server message; an empty message shows no
                            // toast.
                            if (view.isActive()) view.showErrorMessage(scanToPickListResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ScanToPickListResponse> call, Throwable t) {
                        // Network or conversion failures end in the generic toast.
                        if (view.isActive()) view.showUnexpectedError();
                    }
                });
    }
}
