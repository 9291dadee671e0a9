/*
 * Presenter used when the handheld preference is on. It extends ScannerHH, so the fragment's
 * scanner lifecycle calls go straight to the inherited createScan, resumeScan, pauseScan and
 * destroyScan. Loading the list, verifying a scanned code and cancelling a delivery are each one
 * asynchronous Retrofit call built through RestFlow, carrying the username from preferences. Every
 * callback checks view.isActive() before touching the fragment, since a response can arrive after
 * the fragment is detached.
 */
package com.syrimex.flow.scan;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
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

/**
 * Listens to user actions from the UI (ScanToPickFragment), retrieves the data and updates the UI as required.
 */
class ScanToPickPresenter extends ScannerHH implements ScanToPickContract.Presenter {
    private ScanToPickContract.View view;

    /**
     * Registers itself as the view's presenter. viewBase is the inherited field through which
     * ScannerHH delivers reads, and here it is the same fragment.
     */
    ScanToPickPresenter(ScanToPickContract.View view,
                               ScannerHHContract.View viewBase) {

        this.view = view;
        this.view.setPresenter(this);
        this.viewBase = viewBase;
    }

    @Override
    public void getItems(Context context) {
        // The screen is cleared and shows progress before the request, and the callback fills it.
        view.resetScreen();
        requestGetScanList(context);
    }

    @Override
    public void getItems(Context context, int page) {
        //This list isn't paginated, but BasePaginationPresenter requires this method
    }

    @Override
    public void start(Context context) {
        // Starting always reloads the full list.
        getItems(context);
    }

    @Override
    public void createScanHH(Context context) {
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
    public void verifyCodeScanned(final Context context, String code) {
        LOGH.i("ScanToPick", "----> Code: " + code);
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
                        // An HTTP error or a missing body shows the generic validation-problem
                        // message, which also closes the verifying dialog.
                        if (!response.isSuccessful() || deliveryScanToPick == null){
                            if (view.isActive())
                                view.showErrorMessage(context.getString(R.string.there_was_a_problem_validating_code));
                            return;
                        }

                        // A detached view receives nothing for a readable answer.
                        if (!view.isActive()) return;

                        // A null success flag counts as failure, so the server message goes to the
                        // alert, which shows nothing when the message is empty.
                        if (deliveryScanToPick.getSuccess() != null && deliveryScanToPick.getSuccess()) view.addItemScanned(deliveryScanToPick);
                        else view.showDialogAlert(deliveryScanToPick.getMessage());

                    }

                    @Override
                    public void onFailure(Call<DeliveryScanToPick> call, Throwable t) {
                        if (view.isActive())
                            view.showUnexpectedError();
                    }
                });
    }

    @Override
    public void cancelDelivery(final Context context, final Integer id, final int position) {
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

                        // Only an HTTP error is handled here; on success the body is read
                        // directly.
                        if (!response.isSuccessful()){
                            if (view.isActive())
                                view.showErrorMessage(context.getString(R.string.there_was_a_problem_cancelling_delivery));
                            return;
                        }

                        // The original tapped position is handed back, so the row and its part
                        // number are removed together.
                        if (baseDataResponse.isSuccess()) {
                            if (view.isActive())
                                view.cancelDeliverySuccessfully(position);
                        } else {
                            if (!view.isActive()) return;
                            // The server message is used only when the response carries an error;
                            // otherwise the generic cancelling message is shown.
                            if (baseDataResponse.getError() != null)
                                view.showErrorMessage(baseDataResponse.getMessage());
                            else view.showErrorMessage(context.getString(R.string.there_was_a_problem_cancelling_delivery));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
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
                        if (!response.isSuccessful())  {
                            if (view.isActive())
                                view.showUnexpectedError();
                            return;
                        }

                        ScanToPickListResponse scanToPickListResponse = response.body();
                        
                        // The route is set before the rows. An empty data list shows the empty
                        // state, which then replaces the route label with not assigned.
                        if (scanToPickListResponse.isSuccess()){
                            if (view.isActive())
                                view.routeAssigned(scanToPickListResponse.getRoute());

                            if (scanToPickListResponse.getData().isEmpty()){
                                if (view.isActive()) view.showEmptyItems();
                            } else {
                                if (view.isActive()) view.addItems(scanToPickListResponse.getData());
                            }
                        } else {
                            // A failed result shows the server message as a toast, and an empty
                            // message shows nothing.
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
