/*
 * Presenter built on BarCodeScanHelper. It registers itself with the view when constructed and
 * passes each delivery action unchanged to a DeliveryRequestPartServices, which calls the server
 * and reports to the view. Its scanner lifecycle methods have empty bodies here. validateScan is
 * not defined in this non-abstract class, so it comes from BarCodeScanHelper.
 */
package com.syrimex.flow.delivery.part;

import android.content.Context;

import com.syrimex.flow.instrumentation.scan.BarCodeScanHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;

class DeliveryRequestPartPresenter extends BarCodeScanHelper implements DeliveryRequestPartContract.Presenter {

    private DeliveryRequestPartContract.View view;
    private DeliveryRequestPartServices request;

    DeliveryRequestPartPresenter(Context context, DeliveryRequestPartContract.View view, ScannerHHContract.View viewBase) {
        this.view = view;
        this.view.setPresenter(this);
        // viewBase is a field inherited from BarCodeScanHelper, not declared in this class.
        this.viewBase = viewBase;
        this.request = new DeliveryRequestPartServices(context, this.view);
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

    @Override
    public void createScan(Context context) {

    }

    @Override
    public void destroyScan() {

    }

    @Override
    public void pauseScan() {

    }

    @Override
    public void resumeScan() {

    }


}
