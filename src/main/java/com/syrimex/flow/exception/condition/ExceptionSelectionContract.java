/*
 * Declares the exception-selection contract. The Presenter loads the list for a delivery and posts
 * a chosen condition, either alone or as one step of a batch with a remaining count. The View
 * receives the list along with the success, failure and next-delivery callbacks.
 */
package com.syrimex.flow.exception.condition;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Exception;
import com.syrimex.flow.rest.Exception.ExceptionCoditionPostRequest;

class ExceptionSelectionContract {

    public interface Presenter extends BasePaginationPresenter {

        void start(Context context, Integer deliveryId);

        void post(Context context, ExceptionCoditionPostRequest request, boolean isDeliveryPicked, int count);
    }

    public interface View extends BaseViewPagination<Exception, Presenter> {

        void checkForNextAction(ExceptionCoditionPostRequest request);

        void exceptionConditionFailed(String string);

        void exceptionConditionForDeliveriesSelected(int count);
    }
}
