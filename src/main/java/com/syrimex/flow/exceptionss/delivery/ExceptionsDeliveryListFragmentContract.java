/*
 * Pairs the delivery-exception list screen with its presenter: the View adds dialog and result
 * callbacks to the paginated list view, and the Presenter adds complete and cancel actions, each
 * taking a list of delivery ids.
 */
package com.syrimex.flow.exceptionss.delivery;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Delivery;

import java.util.ArrayList;

public class ExceptionsDeliveryListFragmentContract {

    public interface View extends BaseViewPagination<Delivery, Presenter> {

        void showProgressDialog(boolean value,
                                int title);
        void deliveryCompleteSuccessfully();
        void cancelElementsDeliverySuccessfully();
        void failedToResponse(String message);
    }

    /**
     * Each action receives the ids that the View gathered from the rows the user selected.
     */
    public interface Presenter extends BasePaginationPresenter {
        void doDeliveryCompleteExceptionDelivery(Context context, ArrayList<Integer> exceptionsDeliveryArray);
        void doCancelExceptionDelivery(Context context, ArrayList<Integer> exceptionsDeliveryArray);
    }
}
