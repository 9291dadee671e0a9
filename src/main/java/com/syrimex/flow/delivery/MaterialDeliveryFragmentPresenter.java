package com.syrimex.flow.delivery;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.delivery.CancelRequest;
import com.syrimex.flow.rest.delivery.DeliveryListBody;
import com.syrimex.flow.rest.delivery.DeliveryListRequest;
import com.syrimex.flow.rest.delivery.DeliveryListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class that handles the Fragment business on its creation and application update
 */
public class MaterialDeliveryFragmentPresenter implements MaterialDeliveryFragmentContract.Presenter {

	private MaterialDeliveryFragmentContract.View view;

	public MaterialDeliveryFragmentPresenter(MaterialDeliveryFragmentContract.View view) {

		// Set the view
		this.view = view;

		// Register this presenter with the view
		this.view.setPresenter(this);
	}

	@Override
	public void start(Context context) {
		/**
		 * Implementation of the inherited method to keep it normalized with the
		 * other Presenters It will just refresh the screen
		 */
		getItems(context);
	}

	@Override
	public void getItems(Context context, int currentPage) {
		// Normal refresh No reset data
		doRequest(context, currentPage, currentPage + 10, false);

	}

	@Override
	public void getItems(Context context) {
		/**
		 * Method to reset screen and load data from server
		 */
		view.resetScreen();
		// A full load clears the screen first. all=true with 0, 0 asks for every item instead of a
		// page.
		doRequest(context, 0, 0, true);
	}

	@Override
	public void doCancelDelivery(Context context, int currentDeliveryId, boolean last) {
		doDeliveryCancel(context, currentDeliveryId, last);

	}

	/**
	 * Method that loads data from server
	 *
	 * @param context
	 *            Current context
	 * @param currentPage
	 *            Indicates where the recyclerview is
	 * @param nextPage
	 *            Indicates where the recyclerview go
	 * @param all
	 *            Indicates whether it is a pagination or an actual data
	 */
	private void doRequest(final Context context, final int currentPage,
			final int nextPage, final boolean all) {

			DeliveryListRequest list = RestFlow.getInstance(context).create(
					DeliveryListRequest.class);

		
			Call<DeliveryListResponse> connection = list
					.getDeliveryList(new DeliveryListBody(
							PreferencesHelper.getString("username", context), currentPage,
							nextPage, all));

			connection.enqueue(new Callback<DeliveryListResponse>() {

				@Override
				public void onResponse(Call<DeliveryListResponse> call,
						Response<DeliveryListResponse> response) {
					try{

						// process the response server
					if (response.isSuccessful()) {

						DeliveryListResponse list = response.body();

						// A zero total and an empty data list are both treated as empty.
						// showEmptyItems then starts the automatic navigation countdown; an empty
						// further page leaves the items already shown.
						if (list.getTotal() != 0 && !list.getData().isEmpty()) {
							// The fragment may no longer be added when the response arrives, so
							// every view call checks isActive.
							if (view.isActive())
								view.addItems(list.getData());
						} else {
							if (all && view.isActive())
								view.showEmptyItems();
						}

					} else {
						if (view.isActive())
							view.showUnexpectedError();

					}
				}catch(Exception e){
					// Exceptions while handling the response, such as a null body, are
					// printed and shown as an unexpected error.
					e.printStackTrace();
					if (view.isActive())
						view.showUnexpectedError();
				}


				}

				@Override
				public void onFailure(Call<DeliveryListResponse> call,
						Throwable t) {
					if (view.isActive())
						view.showUnexpectedError();

				}
			});

	}

	private void doDeliveryCancel(final Context context,
			final Integer deliveryId, boolean last) {

			CancelRequest cancel = RestFlow.getInstance(context).create(CancelRequest.class);

			// The id is sent as a string together with the stored username.
			Call<BaseDataResponse> connection = cancel
					.postCancelElements(new BasePostRequest(PreferencesHelper
							.getString("username", context), deliveryId
							.toString()));

			connection
					.enqueue(new Callback<BaseDataResponse>() {

						@Override
						public void onResponse(
								Call<BaseDataResponse> call,
								Response<BaseDataResponse> response) {

							BaseDataResponse bodyResponse = response.body();

							if (response.isSuccessful()) {
								try{
								if (bodyResponse.isSuccess()) {


									if (last) {
										if (view.isActive())
											view.cancelElementSuccessfully();
									}else{
										if (view.isActive())
											view.nextCancel();
									}

								} else {
									// A body that reports failure passes the server's message on.
									// The view substitutes a generic error when it is empty.
									if (view.isActive())
										view.cancelElementFailed(bodyResponse
												.getMessage());
								}
								}catch(Exception e){
									e.printStackTrace();
									if (view.isActive())
										view.cancelElementFailed(context
												.getString(R.string.response_was_unsuccessful));
								}
							} else {
								if (view.isActive())
									view.cancelElementFailed(context
											.getString(R.string.response_was_unsuccessful));
							}
						}

						@Override
						public void onFailure(
								Call<BaseDataResponse> call, Throwable t) {

							// A transport failure ends the chain. Ids already cancelled stay
							// recorded in the view's cancel list.
							if (view.isActive())
								view.cancelElementFailed(String.format(
										context.getString(R.string.on_failure), t.getMessage()));
						}
					});
	}
}
