/*
 * Implements the same presenter contract on top of BarCodeScanHelper rather than ScannerHH.
 * Scanned codes go to the helper's validateScan. Pick loading, pick posting and mag rack delivery
 * each send one RestFlow request with the username from preferences, then map the Retrofit result
 * onto a View method. The view and the inherited viewBase are set once in the constructor. No
 * callback here checks view.isActive(), so replies reach the view whatever its state.
 */
package com.syrimex.flow.pick.part;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.BarCodeScanHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.magrack.PickMagRackPostRequest;
import com.syrimex.flow.rest.magrack.PickMagRackRequest;
import com.syrimex.flow.rest.magrack.PickMagRackResponse;
import com.syrimex.flow.rest.pick.PickDataRequest;
import com.syrimex.flow.rest.pick.PickPartBody;
import com.syrimex.flow.rest.pick.PickPartRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter built on BarCodeScanHelper. The scan lifecycle hooks and asset validation are empty,
 * so only scan validation, the two pick requests and the mag rack delivery do anything.
 */
public class PickRequestPartPresenterWithoutHH extends BarCodeScanHelper implements PickRequestPartContract.Presenter {

    /**
     * Shared by all three request callbacks, which run after their request completes.
     */
    private PickRequestPartContract.View view;

    /**
     * Public, and registers itself with the view; viewBase is inherited from BarCodeScanHelper.
     */
    public PickRequestPartPresenterWithoutHH(PickRequestPartContract.View view, ScannerHHContract.View viewBase) {
        this.view = view;
        this.view.setPresenter(this);
        this.viewBase = viewBase;
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void createScanHH(Context context) {

    }

    @Override
    public void resumeScanHH() {

    }

    @Override
    public void pauseScanHH() {

    }

    @Override
    public void destroyScanHH() {

    }

    @Override
    public void validateScan(String
                                     scanCode, ScanSequence seqScan) {
        // super reaches BarCodeScanHelper.validateScan; a plain call would re-enter this override.
        super.validateScan(scanCode, seqScan);
    }

    @Override
    public void validateAsset(Context context, String assetCode) {

    }

    @Override
    public void validateScan(Context mContext, String scanCode, Delivery mDelivery) {

    }

    @Override
    public void doRequestGetMaterialPick(Context context, Integer pickIdValue) {

        // Posts the username and pick id and expects a Delivery; the outcomes match the
        // ScannerHH-based presenter.
        RestFlow.getInstance(context)
                .create(PickPartRequest.class)
                .getDelivery(new PickPartBody(PreferencesHelper.getString("username", context), pickIdValue))
                .enqueue(new Callback<Delivery>() {
                    @Override
                    public void onResponse(Call<Delivery> call, Response<Delivery> response) {
                        if (response.isSuccessful()) {
                            Delivery delivery = response.body();
                            // A delivery is passed on only when both the body and its id are
                            // non-null; a 2xx reply without them shows empty data.
                            if (delivery != null && delivery.getId() != null) {
                                // Permissions from preferences are filled in first, so the view
                                // receives a complete delivery.
                                delivery.fillPermissionsFromPreferences(context);
                                view.addDeliveryData(delivery);
                            } else {
                                view.showEmptyData();
                            }
                        } else {
                            // A non-2xx status and a transport failure both end in the generic
                            // error.
                            view.showUnexpectedError();
                        }
                    }

                    @Override
                    public void onFailure(Call<Delivery> call, Throwable e) {
                        view.showUnexpectedError();
                    }
                });

    }

    @Override
    public void doPostMaterialPick(Context mContext, Integer pickIdValue) {

        // pickIdValue is converted with toString, so it must be non-null before the request is
        // built.
        RestFlow.getInstance(mContext)
                .create(PickDataRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext), pickIdValue.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call,
                                           Response<BaseDataResponse> response) {

                        // The body is null on a non-2xx reply, but it is only dereferenced inside
                        // the 2xx branch.
                        BaseDataResponse baseResponse = response.body();
                        if (response.isSuccessful()) {
                            // A null body or null message in a 2xx reply throws here and is caught
                            // below, giving the failed_pick_post text.
                            try {

                                if (baseResponse.isSuccess()) {
                                    view.materialPickSuccessfully();
                                } else {
                                    // When error is set, the server message is ignored in favour
                                    // of the fixed text; otherwise underscores become spaces,
                                    // turning NOT_FOUND into NOT FOUND.
                                    if (baseResponse.getError() != null) {
                                        view.materialPickFailed(mContext.getResources().getString(R.string.failed_pick_post));
                                    } else {
                                        view.materialPickFailed(baseResponse.getMessage().replaceAll("_"," "));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                view.materialPickFailed(mContext.getResources().getString(R.string.failed_pick_post));
                            }

                        } else {
                            view.materialPickFailed(mContext.getResources().getString(R.string.failed_pick_post));
                        }

                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable e) {

                        // Shows the throwable's message as is, which may be null.
                        view.materialPickFailed(e.getMessage());

                    }
                });

    }

    /**
     * Same request and outcomes as PickRequestPartPresenter.sendDeliveriesWithMagRack.
     */
    @Override
    public void sendDeliveriesWithMagRack(Context context, String assetCode) {

        // The mag rack code arrives as assetCode and is posted with the stored username.
        RestFlow.getInstance(context)
                .create(PickMagRackRequest.class)
                .post(new PickMagRackPostRequest(PreferencesHelper.getString("username", context), assetCode))
                .enqueue(new Callback<PickMagRackResponse>() {
                    @Override
                    public void onResponse(Call<PickMagRackResponse> call, Response<PickMagRackResponse> response) {

                        PickMagRackResponse magRackResponse = response.body();
                        if (response.isSuccessful()) {
                            try {
                                // Checks run in order: success first, then a non-null error for
                                // the fixed text, then the server message with underscores
                                // replaced.
                                if (magRackResponse.isSuccess()) {
                                    view.deliveryWithMagRackSucessfull();
                                } else if (magRackResponse.getError() != null) {
                                    view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                                } else {
                                    view.failedToDeliveryWithMagRackResponse(magRackResponse.getMessage().replaceAll("_", " "));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Exceptions in the 2xx branch, such as one from a null body, fall
                                // back to the failed_mag_rack_assigned text.
                                view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                            }
                        } else {
                            view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                        }
                    }

                    @Override
                    public void onFailure(Call<PickMagRackResponse> call, Throwable e) {
                        // Transport or conversion failures show the raw throwable message.
                        view.failedToDeliveryWithMagRackResponse(e.getMessage());
                    }
                });
    }
}
