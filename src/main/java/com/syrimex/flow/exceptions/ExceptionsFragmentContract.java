/*
 * Defines the presenter and view interfaces for the pending-exceptions list, building on the
 * shared pagination base interfaces.
 */
package com.syrimex.flow.exceptions;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.DeliveryException;

import java.util.ArrayList;

public class ExceptionsFragmentContract {

    public interface Presenter extends BasePaginationPresenter{

        @Deprecated
        void doCancelException(Context context, ArrayList<Integer> exceptionsCancelsId);

        /**
         * Voids the given exception ids; the view learns the result through
         * voidExceptionsSuccessfully or failedToResponse.
         */
        void doVoidExceptions(Context context, ArrayList<Integer> exceptionIds);
    }

    public interface View extends BaseViewPagination<DeliveryException, Presenter> {

        void beginExceptionDeliverySuccessfully();

        void cancelElementsSuccessfully();

        void voidExceptionsSuccessfully();

        void failedToResponse(String msg);

        /**
         * True shows a blocking progress dialog and false hides it.
         */
        void showProgressDialog(boolean show);

    }
}
