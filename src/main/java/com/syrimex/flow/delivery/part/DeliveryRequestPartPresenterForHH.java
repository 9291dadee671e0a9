/*
 * Presenter built on ScannerHH. It registers itself with the view, stores the scanner view in the
 * inherited viewBase field, and passes load, cancel and complete actions to a
 * DeliveryRequestPartServices. This non-abstract class defines none of the contract's scan
 * methods, so all of them come from ScannerHH.
 */
package com.syrimex.flow.delivery.part;

import android.content.Context;

import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;

class DeliveryRequestPartPresenterForHH extends ScannerHH implements DeliveryRequestPartContract.Presenter {

    private DeliveryRequestPartServices request;

    DeliveryRequestPartPresenterForHH(Context context, DeliveryRequestPartContract.View view, ScannerHHContract.View viewBase) {
        view.setPresenter(this);
        this.viewBase = viewBase;
        this.request = new DeliveryRequestPartServices(context, view);
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void doRequestGetMaterialDelivery(Integer deliveryId) {
        request.getMaterialDelivery(deliveryId);
    }

    @Override
    public void doCancelMaterialDelivery(Integer elementId) {
        request.cancelMaterialDelivery(elementId);
    }

    @Override
    public void doCompleteMaterialDelivery(Integer elementId) {
        request.completeMaterialDelivery(elementId);
    }
}
