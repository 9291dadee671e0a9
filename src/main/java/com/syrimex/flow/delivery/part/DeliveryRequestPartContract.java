/*
 * Defines the contract between the delivery-part screen and its presenter. The View hands user
 * actions to the Presenter: loading, cancelling or completing a delivery, the scanner lifecycle
 * and scanned codes. The Presenter answers through the View's callbacks for empty data, loaded
 * details, success and error messages.
 */
package com.syrimex.flow.delivery.part;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;

class DeliveryRequestPartContract {

    public interface Presenter extends BasePresenter{

        void doRequestGetMaterialDelivery(Integer deliveryId);

        void doCancelMaterialDelivery(Integer elementId);

        void doCompleteMaterialDelivery(Integer elementId);

        void createScan(Context context);

        void destroyScan();

        void pauseScan();

        void resumeScan();

        void validateScan(String code, ScanSequence scanSequence);
    }


    public interface  View extends BaseView<DeliveryRequestPartContract.Presenter> {

        void showEmptyData();

        void showDeliveryPartInformation(Delivery deliveryDetail);

        void cancelDeliverySuccessfully();

        void completeDeliverySuccessfully();

        void showErrorMessage(String error);
    }
}
