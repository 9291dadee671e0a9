/*
 * Pairs the delivery list view with its presenter, which loads deliveries and cancels selected ids
 * one request at a time.
 */
package com.syrimex.flow.delivery;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Delivery;

/**
 * Interface that binds the Fragment with the Presenter
 */
public class MaterialDeliveryFragmentContract {

	public interface View extends BaseViewPagination<Delivery, Presenter>{

		void showProgressDialog(boolean show);

		void cancelElementSuccessfully();

		void cancelElementFailed(String errorMessage);

		/**
		 * Called after a cancel that is not the last succeeds, so the view sends the next selected
		 * id.
		 */
		void nextCancel();

	}

	public interface Presenter extends BasePaginationPresenter {

		void doCancelDelivery(Context context, int id, boolean last);

	}
}
