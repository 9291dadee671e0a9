/*
 * Declares the two interfaces that tie a part-pick view to its presenter: the presenter takes
 * scanner lifecycle calls, scanned codes, asset codes and pick ids, and answers asynchronously
 * through the view's callbacks.
 */
package com.syrimex.flow.pick.part;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;

class PickRequestPartContract {

    public interface View extends BaseView<Presenter> {

        void showEmptyData();

        void showUnexpectedError();

        /**
         * PickRequestPartPresenter fills codeMagRack from the response's getAssetID and idMagRack
         * from its getAssetId.
         */
        void showMagRackAssigned(String codeMagRack, String idMagRack);

        void addDeliveryData(Delivery delivery);

        void failedToResponse(String message);

        void materialPickSuccessfully();

        void materialPickFailed(String message);

        void deliveryWithMagRackSucessfull();

        void failedToDeliveryWithMagRackResponse(String message);
    }

    public interface Presenter extends BasePresenter {

        /**
         * PickRequestPartPresenter forwards these four lifecycle calls to ScannerHH, while
         * PickRequestPartPresenterWithoutHH leaves them empty.
         */
        void createScanHH(Context context);

        void resumeScanHH();

        void pauseScanHH();

        void destroyScanHH();

        void validateScan(String scanCode, ScanSequence seqScan);

        void validateScan(Context mContext, String scanCode, Delivery mDelivery);

        void validateAsset(Context context, String assetCode);

        void doRequestGetMaterialPick(Context context, Integer pickIdValue);

        void doPostMaterialPick(Context mContext, Integer pickIdValue);

        void sendDeliveriesWithMagRack(Context context, String assetCode);

    }
}
