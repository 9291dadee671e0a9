/*
 * Pairs the screen for one exception part with its presenter. The presenter drives the handheld
 * scanner lifecycle, loads a part by key, picks it without a scan, voids its delivery and
 * validates scans. The view receives the success and failure callbacks for those actions.
 */
package com.syrimex.flow.exceptions.part;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;
import com.syrimex.flow.model.DeliveryException;
import com.syrimex.flow.model.ScanSequence;

public class ExceptionsRequestPartContract {

    public interface View extends BaseView<ExceptionsRequestPartContract.Presenter> {
        void pickWithoutScanSuccessfully();

        void pickWithoutScanFailed(String menssage);

        void voidDeliverySuccessfully();

        void voidDeliveryFailed(String message);

        void nextExceptionSuccessfully(DeliveryException result);

        void failedToResponse(String message);
    }

    public interface Presenter extends BasePresenter {
        void createScanHH(Context context);

        void resumeScanHH();

        void pauseScanHH();

        void destroyScanHH();

        public void doNextException(Context mContext, Integer key);

        void doPickWithoutScan(Context mContext, Integer key);

        void doVoidDelivery(Context mContext, Integer key);

        void validateScan(String scanId, ScanSequence sequenceRequest);
    }
}
