/*
 * Drives part picking by extending ScannerHH: lifecycle and scan validation calls pass straight to
 * the superclass. Asset validation, pick loading, pick posting and mag rack delivery each build
 * one RestFlow service, post a body carrying the username stored in preferences, and enqueue the
 * call. Each Retrofit callback maps the outcome onto a View method. The view and the inherited
 * viewBase are set once in the constructor and shared by all callbacks, which run after their
 * request finishes.
 */
package com.syrimex.flow.pick.part;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.magrack.BarCodePostRequest;
import com.syrimex.flow.rest.magrack.PickMagRackPostRequest;
import com.syrimex.flow.rest.magrack.PickMagRackRequest;
import com.syrimex.flow.rest.magrack.PickMagRackResponse;
import com.syrimex.flow.rest.magrack.ScanMagRackResponse;
import com.syrimex.flow.rest.pick.PickDataRequest;
import com.syrimex.flow.rest.pick.PickPartBody;
import com.syrimex.flow.rest.pick.PickPartRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PickRequestPartPresenter extends ScannerHH implements PickRequestPartContract.Presenter {

    /**
     * Held for the presenter's whole life; only validateAsset checks view.isActive() before
     * calling it, and the other callbacks call it unconditionally.
     */
    private PickRequestPartContract.View view;

    /**
     * Registers itself with the view so the view can call back in; viewBase is an inherited field
     * of ScannerHH, not declared here.
     */
    PickRequestPartPresenter(PickRequestPartContract.View view, ScannerHHContract.View viewBase) {
        this.view = view;
        this.view.setPresenter(this);
        this.viewBase = viewBase;
    }

    @Override
    public void start(Context context) {

    }

    /**
     * Each of the four lifecycle methods forwards to the matching ScannerHH method, so the view
     * controls the scanner only through this presenter.
     */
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

    /**
     * The contract method has the same signature as the inherited one, so super is needed to reach
     * ScannerHH.validateScan instead of recursing.
     */
    @Override
    public void validateScan(String scanCode, ScanSequence sequence) {
        super.validateScan(scanCode, sequence);
    }

    @Override
    public void validateScan(Context mContext, String scanCode, Delivery mDelivery) {

    }

    @Override
    public void validateAsset(Context context, String assetCode) {
        // Posts the stored username and the scanned asset code; success shows the assigned mag
        // rack, a declined reply shows the server message, and anything else shows the generic
        // error.
        RestFlow.getInstance(context)
                .create(PickDataRequest.class)
                .postMagRack(new BarCodePostRequest(PreferencesHelper.getString("username", context), assetCode))
                .enqueue(new Callback<ScanMagRackResponse>() {
                    @Override
                    public void onResponse(Call<ScanMagRackResponse> call, Response<ScanMagRackResponse> response) {


                        // The body is read before the success check. Retrofit leaves it null on a
                        // non-2xx reply, and a null body takes the else branch, which does not read it.
                        ScanMagRackResponse magRackResponse = response.body();

                        // Both checks are needed because a 2xx reply may still carry a null body;
                        // only then are the response's fields read.
                        if (response.isSuccessful() && magRackResponse != null) {
                            if (magRackResponse.isSuccess()) {
                                // Each view call here waits for isActive(), so a reply that
                                // arrives after the view went inactive is dropped.
                                if (view.isActive()) {
                                    // The first argument, from getAssetID, fills codeMagRack and
                                    // the second, from getAssetId, fills idMagRack.
                                    view.showMagRackAssigned(magRackResponse.getAssetID(), magRackResponse.getAssetId());
                                }
                            } else {

                                if (view.isActive()) {
                                    view.failedToResponse(magRackResponse.getMessage());
                                }

                            }

                        } else {
                            if (view.isActive()) {
                                view.showUnexpectedError();
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ScanMagRackResponse> call, Throwable e) {

                        // Network errors and body conversion errors both land here and show the
                        // same generic error as a bad reply.
                        if (view.isActive()) {
                            view.showUnexpectedError();
                        }
                    }
                });


    }

    @Override
    public void doRequestGetMaterialPick(Context context, Integer pickIdValue) {

        // Posts the username and pick id and expects a Delivery body; unlike validateAsset, no
        // callback here checks view.isActive().
        RestFlow.getInstance(context)
                .create(PickPartRequest.class)
                .getDelivery(new PickPartBody(PreferencesHelper.getString("username", context), pickIdValue))
                .enqueue(new Callback<Delivery>() {
                    @Override
                    public void onResponse(Call<Delivery> call, Response<Delivery> response) {
                        if (response.isSuccessful()) {
                            Delivery delivery = response.body();
                            LOGH.d(PickRequestPartPresenter.class.getSimpleName(), "delivery: " + delivery);
                            // A null body and a body whose id is null both count as no delivery,
                            // so the view only gets a delivery with an id.
                            if (delivery == null || delivery.getId() == null) {
                                view.showEmptyData();
                            } else {
                                // Permissions are filled from preferences before the handoff, so
                                // the view never sees a delivery without them.
                                delivery.fillPermissionsFromPreferences(context);
                                view.addDeliveryData(delivery);
                            }
                        } else
                            view.showUnexpectedError();
                    }

                    @Override
                    public void onFailure(Call<Delivery> call, Throwable e) {
                        // Transport or conversion failures show the same error as a non-2xx reply.
                        view.showUnexpectedError();
                    }
                });
    }

    @Override
    public void doPostMaterialPick(Context mContext, Integer pickIdValue) {

        // The pick id travels as a string, so a null pickIdValue throws here, before any request
        // is sent.
        RestFlow.getInstance(mContext)
                .create(PickDataRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext), pickIdValue.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call,
                                           Response<BaseDataResponse> response) {

                        // Read up front, but used only inside the 2xx branch.
                        BaseDataResponse baseResponse = response.body();
                        if (response.isSuccessful()) {
                            // The try turns any exception in this branch, for example from a null
                            // body or a null message, into the fixed failure text.
                            try {

                                if (baseResponse.isSuccess()) {
                                    view.materialPickSuccessfully();
                                } else {
                                    // A non-null error gives the fixed resource text; otherwise
                                    // the server message is shown with underscores turned into
                                    // spaces, so PICK_ALREADY_DONE reads as PICK ALREADY DONE.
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
                        // Passes the throwable's own message, which may be null, rather than the
                        // resource text used on a bad reply.
                        view.materialPickFailed(e.getMessage());
                    }
                });

    }

    @Override
    public void sendDeliveriesWithMagRack(Context context, String magRackCode) {

        // Posts the username and mag rack code; the reply is handled like the pick post, with
        // failed_mag_rack_assigned as the fixed text.
        RestFlow.getInstance(context)
                .create(PickMagRackRequest.class)
                .post(new PickMagRackPostRequest(PreferencesHelper.getString("username", context), magRackCode))
                .enqueue(new Callback<PickMagRackResponse>() {
                    @Override
                    public void onResponse(Call<PickMagRackResponse> call, Response<PickMagRackResponse> response) {

                        PickMagRackResponse magRackResponse = response.body();

                        if (response.isSuccessful()) {
                            // Any exception in this branch, such as one from a null body or
                            // message, falls back to the fixed failure text.
                            try {

                                if (magRackResponse.isSuccess()) {
                                    view.deliveryWithMagRackSucessfull();
                                } else {
                                    // A set error gives the fixed text; with no error the server
                                    // message is shown with underscores replaced, so RACK_FULL
                                    // becomes RACK FULL.
                                    if (magRackResponse.getError() != null) {
                                        view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                                    } else if (magRackResponse.getError() != null) {
                                        view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                                    } else {
                                        view.failedToDeliveryWithMagRackResponse(magRackResponse.getMessage().replaceAll("_", " "));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                            }

                        } else {
                            view.failedToDeliveryWithMagRackResponse(context.getResources().getString(R.string.failed_mag_rack_assigned));
                        }


                    }

                    @Override
                    public void onFailure(Call<PickMagRackResponse> call, Throwable e) {
                        // The raw throwable message, possibly null, goes to the view unchanged.
                        view.failedToDeliveryWithMagRackResponse(e.getMessage());
                    }
                });
    }

}
