package com.syrimex.flow.pick;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Delivery;

import java.util.ArrayList;

/**
 * Pairs the pick screen with its presenter; the view receives its presenter through setPresenter.
 */
class PickFragmentContract {

    public interface View extends BaseViewPagination<Delivery, PickFragmentContract.Presenter> {
        /**
         * Show or hide the progress dialog
         */
        void showProgressDialog(boolean isShown);

        /**
         * Called when the delivery was begun successfully
         */
        void beginDeliverySuccessfully();

        /**
         * Show server message to user
         *
         * @param message - message from server
         */
        void failedToResponse(String message);

        /**
         * Hide progress dialog and continue after a successful
         * mag rack assignment
         */
        void deliveryWithMagRackSucessfull();

        /**
         * Show that mag rack assignment was incorrect
         *
         * @param message - message shown to the user
         */
        void failedToDeliveryWithMagRackResponse(String message);

        /**
         * The fragment asks the user to confirm before the rack code and id are stored.
         */
        void showMagRackAssigned(String codeMagRack, String idMagRack);
    }

    public interface Presenter extends BasePaginationPresenter {
        /**
         * Send Delivery ids to begin their delivery
         */
        void doBeginDelivery(Context context, ArrayList<Integer> deliveryIds);

        /**
         * Send the deliveries together with the assigned mag rack id
         */
        void sendDeliveriesWithMagRack(Context context, String magRackId);

        /**
         * Scanner lifecycle: created in onCreateView, resumed and paused with the fragment,
         * destroyed in onDestroyView.
         */
        void createScanHH(Context onThis);

        void resumeScanHH();

        void pauseScanHH();

        void destroyScanHH();

        /**
         * Receives each scan of two or more characters, and only when the user may scan a mag
         * rack.
         */
        void validateAsset(Context context, String scannedData);
    }
}
