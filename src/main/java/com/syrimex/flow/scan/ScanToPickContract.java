package com.syrimex.flow.scan;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Delivery;

/**
 * This specifies the contract between the view and the presenter.
 */
public class ScanToPickContract {
    /**
     * View side of the scan-to-pick screen. The presenters call these methods from network
     * callbacks, each call guarded by isActive(), so none of them runs while the fragment is
     * detached.
     */
    public interface View extends BaseViewPagination<Delivery, Presenter> {

        /**
         * This method allows to show the route assigned
         * @param route route assigned for the delivery
         */
        void routeAssigned(String route);

        /**
         * This method allows to add a new Part
         * @param deliveryScanToPick part data
         */
        void addItemScanned(Delivery deliveryScanToPick);

        /**
         * This method allows to show a dialog in case code scanned is wrong
         * @param response message returned for the scanned code
         */
        void showDialogAlert(String response);

        /**
         * This method allows to refresh the screen and prepare it for the new scan
         * @param position: position in the recycler
         */
        void cancelDeliverySuccessfully(int position);

        /**
         * This method allows to show a message if the api response with an error
         * @param errorMessage error
         */
        void showErrorMessage(String errorMessage);
    }

    /**
     * This has two implementations: one backed by the handheld scanner, and one whose scanner
     * lifecycle methods do nothing. The fragment calls create, resume, pause and destroy the same
     * way whichever one is attached.
     */
    public interface Presenter extends BasePaginationPresenter {

        /**
         * This method allows to create a handHeld scan
         * @param context application context
         */
        void createScanHH(Context context);

        /**
         * This method allows to resume the handHeld scan
         */
        void resumeScanHH();

        /**
         * This method allows to pause the handHeld scan
         */
        void pauseScanHH();

        /**
         * This method allows to destroy the handHeld scan
         */
        void destroyScanHH();

        /**
         * This method allows to verify the code read
         * @param context activity context
         * @param code code scanned
         */
        void verifyCodeScanned(Context context, String code);

        /**
         * This method allows to perform cancellation of the delivery
         * @param context application context
         * @param deliveryId delivery id
         * @param position position in the list
         */
        void cancelDelivery(Context context, Integer deliveryId, int position);
    }

}
