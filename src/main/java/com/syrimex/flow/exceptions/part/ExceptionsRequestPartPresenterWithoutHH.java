/*
 * Presents one exception part on devices without the handheld scanner, with the same server calls
 * and view callbacks as the presenter based on ScannerHH. The four scanner lifecycle methods are
 * empty, so a screen can call them whichever presenter it holds. validateScan is not declared
 * here; because this class is concrete and implements the contract, BarCodeScanHelper supplies it.
 * Each reply or failure is reported straight to the view, with no isActive check.
 */
package com.syrimex.flow.exceptions.part;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.BarCodeScanHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.model.DeliveryException;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.Exception.ExceptionPartBody;
import com.syrimex.flow.rest.Exception.ExceptionPartRequest;
import com.syrimex.flow.rest.Exception.ExceptionsVoidDeliveryRequest;
import com.syrimex.flow.rest.Exception.PickExceptionRequest;
import com.syrimex.flow.rest.RestFlow;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BarCodeScanHelper in place of ScannerHH, which also supplies the viewBase field, since
 * this class does not declare it.
 */
public class ExceptionsRequestPartPresenterWithoutHH extends BarCodeScanHelper implements ExceptionsRequestPartContract.Presenter {

    private ExceptionsRequestPartContract.View view;

    /**
     * A package-private constructor on a public class, so only code in this package creates it. It
     * registers with the view and stores the scanner view in the inherited viewBase.
     */
    ExceptionsRequestPartPresenterWithoutHH(ExceptionsRequestPartContract.View view, ScannerHHContract.View viewBase) {
        this.view = view;
        this.view.setPresenter(this);

        this.viewBase = viewBase;
    }

    /**
     * Left empty: this presenter creates, resumes, pauses and destroys no handheld scanner.
     */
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

    /**
     * As in the hardware scanner presenter, the loaded part is given the permissions saved in
     * preferences before the view receives it.
     */
    @Override
    public void doNextException(Context mContext, Integer key) {
        RestFlow.getInstance(mContext)
                .create(ExceptionPartRequest.class)
                .getExceptions(new ExceptionPartBody(
                        PreferencesHelper.getString("username", mContext), key))
                .enqueue(new Callback<DeliveryException>() {
                    @Override
                    public void onResponse(Call<DeliveryException> call, Response<DeliveryException> response) {
                        if (response.isSuccessful()) {
                            DeliveryException exceptionPart = response.body();
                            // Both the body and its id must be non-null; otherwise the view gets
                            // the fixed text "Exception is null".
                            if (exceptionPart != null && exceptionPart.getId() != null) {
                                exceptionPart.fillPermissionsFromPreferences(mContext);
                                view.nextExceptionSuccessfully(exceptionPart);
                            } else {
                                view.failedToResponse("Exception is null");
                            }

                        } else {
                            // A non-2xx status gets this literal text, while a transport failure
                            // below gets the "Failed to response: " prefix followed by the
                            // throwable's message.
                            view.failedToResponse("response is failed");
                        }
                    }

                    @Override
                    public void onFailure(Call<DeliveryException> call, Throwable t) {
                        view.failedToResponse("Failed to response: " + t.getMessage());
                    }
                });
    }

    /**
     * Pick without scan for key: success goes to pickWithoutScanSuccessfully, and each failure
     * path goes to pickWithoutScanFailed.
     */
    @Override
    public void doPickWithoutScan(final Context mContext, final Integer key) {
        RestFlow.getInstance(mContext)
                .create(PickExceptionRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext), key.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        // Retrofit returns null here for non-2xx statuses, so the body is only
                        // used in the 2xx branch.
                        BaseDataResponse result = response.body();

                        if (response.isSuccessful()) {
                            try {
                                if (result.isSuccess()) {
                                    view.pickWithoutScanSuccessfully();
                                } else {

                                    // An error object means the fixed resource text. Otherwise the
                                    // server's message is shown with underscores as spaces, so
                                    // "SHELF_EMPTY" becomes "SHELF EMPTY".
                                    if (result.getError() != null) {
                                        view.pickWithoutScanFailed(mContext.getResources().getString(R.string.faliure_to_pickWithoutScan));
                                    } else {
                                        view.pickWithoutScanFailed(result.getMessage().replaceAll("_", " "));
                                    }
                                }
                            } catch (Exception e) {
                                // Exceptions while reading the body, as for an empty body, are
                                // printed and reported to the view as a failed pick.
                                e.printStackTrace();
                                view.pickWithoutScanFailed(mContext.getResources().getString(R.string.faliure_to_pickWithoutScan));
                            }
                        } else {
                            view.pickWithoutScanFailed(mContext.getResources().getString(R.string.faliure_to_pickWithoutScan));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        // Transport failure: the resource text is followed directly by the
                        // throwable's message.
                        view.pickWithoutScanFailed(mContext.getResources().getString(R.string.failed_to_response) + t.getMessage());
                    }
                });
    }

    /**
     * Voids the delivery of a single part. It keeps no reply counter and leaves the pending list
     * of CheckedListHelper untouched.
     */
    @Override
    public void doVoidDelivery(final Context mContext, final Integer key) {
        RestFlow.getInstance(mContext)
                .create(ExceptionsVoidDeliveryRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext), key.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        BaseDataResponse result = response.body();

                        if (response.isSuccessful()) {
                            try {
                                if (result.isSuccess()) {
                                    view.voidDeliverySuccessfully();
                                } else {
                                    if (result.getError() != null) {
                                        view.voidDeliveryFailed(mContext.getResources().getString(R.string.failed_to_void_delivery));
                                    } else {
                                        view.voidDeliveryFailed(result.getMessage().replaceAll("_", " "));
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while reading the body, a null body included, is
                                // printed and reported with the fixed void failure text.
                                e.printStackTrace();
                                view.voidDeliveryFailed(mContext.getResources().getString(R.string.failed_to_void_delivery));
                            }
                        } else {
                            view.voidDeliveryFailed(mContext.getResources().getString(R.string.failed_to_void_delivery));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        view.voidDeliveryFailed(mContext.getResources().getString(R.string.failed_to_response) + t.getMessage());
                    }
                });
    }

    /**
     * Nothing runs on start; a part is loaded only through doNextException.
     */
    @Override
    public void start(Context context) {

    }
}
