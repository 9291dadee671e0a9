/*
 * Fetches a paged list of exceptions for the user stored under "username" in preferences and hands
 * it to the view. It also voids or cancels batches of exception keys, with one POST per key. Every
 * request is enqueued through the Retrofit service from RestFlow, and each callback touches the
 * view only while view.isActive() is true. Void and cancel batches share the repliesAwaited
 * counter: each reply or transport failure lowers it, and a successful reply that brings it to
 * zero reports the batch done. Each key the server confirms is removed from the pending list of
 * CheckedListHelper.
 */
package com.syrimex.flow.exceptions;

import android.content.Context;

import com.syrimex.flow.BasicPresenter;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.Exception.ExceptionCancelDataRequest;
import com.syrimex.flow.rest.Exception.ExceptionsListBody;
import com.syrimex.flow.rest.Exception.ExceptionsListRequest;
import com.syrimex.flow.rest.Exception.ExceptionsListResponse;
import com.syrimex.flow.rest.Exception.ExceptionsVoidDeliveryRequest;
import com.syrimex.flow.rest.RestFlow;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view and the helper are only assigned in the constructor, and repliesAwaited is the only
 * field that changes after construction.
 */
public class ExceptionsFragmentPresenter extends BasicPresenter implements ExceptionsFragmentContract.Presenter {

    private ExceptionsFragmentContract.View view;
    /**
     * Holds the shared pending list that confirmed keys are removed from; it comes from
     * CheckedListHelper.getInstance() and is not passed in.
     */
    private CheckedListHelper checkedListHelper;
    /** Keys of the batch being voided or cancelled whose reply has not arrived yet. */
    private int repliesAwaited;

    /**
     * Registers itself with the view through setPresenter, so constructing the presenter is what
     * connects it to the view.
     */
    public ExceptionsFragmentPresenter(ExceptionsFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);

        this.checkedListHelper = CheckedListHelper.getInstance();
    }

    /**
     * Full reload: the view is reset before the request goes out, and the request uses indexes 0
     * and 0 with the reset flag true.
     */
    @Override
    public void getItems(Context context) {
        view.resetScreen();
        requestGetMaterialExceptionList(context, 0, 0, true);
    }

    /**
     * Next page: the window starts at initialIndex and ends ten positions later, and the reset
     * flag is false, so for initialIndex 20 the request is built with 20 and 30. The screen is not
     * reset, and the reply goes to view.addItems like any other page.
     */
    @Override
    public void getItems(Context context, int initialIndex) {
        int endIndex = initialIndex + 10;
        requestGetMaterialExceptionList(context, initialIndex, endIndex, false);
    }

    private void requestGetMaterialExceptionList(Context context, int initialIndex, int endIndex, boolean resetList) {
        this.doRequest(context, initialIndex, endIndex, resetList);
    }

    /**
     * Cancel counterpart of doVoidExceptions: same loop, but each key goes through
     * cancelException, whose completing success calls cancelElementsSuccessfully.
     */
    @Override
    @Deprecated
    public void doCancelException(Context mContext, ArrayList<Integer> exceptionKeys) {
        // One progress dialog covers the whole batch. Requests are enqueued without waiting, so
        // a success reply reports the batch done when it is the last reply to arrive, whichever
        // key it is for.
        view.showProgressDialog(true);

        // mCount starts at 1, so it equals mLength exactly on the final key. An empty list sends
        // no request.
        int mCount = 1;

        int mLength = exceptionKeys.size();
        // Set before any request is enqueued, so replies count down from the batch size. With keys
        // [5, 8, 9] it starts at 3 and reaches 0 on the third reply, whatever order the replies
        // arrive in.
        repliesAwaited = mLength;

        for (Integer exceptionKey : exceptionKeys) {
            if (mCount == mLength) {
                cancelException(mContext, exceptionKey, true);
            } else {
                cancelException(mContext, exceptionKey, false);
            }
            mCount++;
        }
    }

    @Override
    public void doVoidExceptions(Context mContext, ArrayList<Integer> exceptionKeys) {
        // Same batching as the cancel loop: one dialog, and a success reply that arrives last
        // ends the batch.
        view.showProgressDialog(true);

        int mCount = 1;

        int mLength = exceptionKeys.size();
        repliesAwaited = mLength;

        for (Integer exceptionKey : exceptionKeys) {
            if (mCount == mLength) {
                voidException(mContext, exceptionKey, true);
            } else {
                voidException(mContext, exceptionKey, false);
            }
            mCount++;
        }
    }

    /**
     * Posts one list request built from the stored username, the index window and the reset flag,
     * and routes the outcome to addItems, showEmptyItems or showUnexpectedError.
     */
    private void doRequest(final Context mContext, int initialIndex, int endIndex, boolean resetList) {
        RestFlow.getInstance(mContext)
                .create(ExceptionsListRequest.class)
                .getList(new ExceptionsListBody(PreferencesHelper.getString("username", mContext),
                        initialIndex, endIndex, resetList))
                .enqueue(new Callback<ExceptionsListResponse>() {
                    @Override
                    public void onResponse(Call<ExceptionsListResponse> call, Response<ExceptionsListResponse> response) {
                        if (response.isSuccessful()) {
                            ExceptionsListResponse list = response.body();

                            // A page counts as empty when the total is 0 or the data list is
                            // empty. A reply with total 0 but rows present still shows the empty
                            // state, and so does a later page that comes back with no rows.
                            if (list.getTotal() != 0 && !list.getData().isEmpty()) {
                                if (view.isActive()) {
                                    view.addItems(list.getData());
                                }
                            } else {
                                if (view.isActive()) {
                                    view.showEmptyItems();
                                }
                            }
                        } else {
                            // A non-2xx status and a transport failure both end in the same
                            // generic error on the view.
                            if (view.isActive()) {
                                view.showUnexpectedError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ExceptionsListResponse> call, Throwable t) {
                        if (view.isActive()) {
                            view.showUnexpectedError();
                        }
                    }
                });
    }

    /**
     * Posts the void request for one key. A success reply that is the last reply awaited also
     * tells the view that the whole batch is done.
     */
    private void voidException(final Context mContext, final Integer exceptionKey, final boolean lastArrayElement) {
        RestFlow.getInstance(mContext)
                .create(ExceptionsVoidDeliveryRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext),
                        exceptionKey.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        // Read before the status check but used only in the 2xx branch, since
                        // Retrofit leaves body() null for other statuses.
                        BaseDataResponse result = response.body();
                        // Lowered before any check, so HTTP errors, server refusals and unreadable
                        // bodies all count as a reply toward the batch.
                        repliesAwaited--;

                        if (response.isSuccessful()) {
                            try {
                                // The voided key leaves the shared pending list in
                                // CheckedListHelper also when the reply arrives after the screen
                                // is gone; only the view calls need it active.
                                if (result.isSuccess()) {
                                    checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(), exceptionKey);

                                    if (repliesAwaited == 0 && view.isActive()) {
                                        view.voidExceptionsSuccessfully();
                                    }
                                } else if (view.isActive()) {
                                    // When the body carries an error object, the fixed failure
                                    // text is shown. Otherwise the server message is shown with
                                    // underscores turned into spaces, so "ALREADY_VOIDED" reads
                                    // "ALREADY VOIDED".
                                    if (result.getError() != null) {
                                        view.failedToResponse(mContext.getResources().getString(R.string.failed_to_void_delivery));
                                    } else {
                                        view.failedToResponse(result.getMessage().replaceAll("_", " "));
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while reading the body, as for a body without a
                                // message, is printed and reported as a failed void of that key.
                                e.printStackTrace();
                                if (view.isActive()) {
                                    view.failedToResponse(mContext.getResources().getString(R.string.failed_to_void_delivery));
                                }
                            }
                        } else {
                            if (view.isActive()) {
                                view.failedToResponse(mContext.getResources().getString(R.string.failed_to_void_delivery));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        // A transport failure counts toward the batch as well. Its text is the
                        // failed_to_response string followed directly by the throwable's message.
                        repliesAwaited--;
                        if (view.isActive()) {
                            view.failedToResponse(mContext.getResources().getString(R.string.failed_to_response) + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Cancel version of voidException: the same counting and pending-list removal, but it calls
     * cancelElementsSuccessfully on completion and uses failed_canceled_exceptions as the fixed
     * failure text.
     */
    private void cancelException(final Context mContext, final Integer exceptionKey, final boolean lastArrayElement) {
        RestFlow.getInstance(mContext)
                .create(ExceptionCancelDataRequest.class)
                .post(new BasePostRequest(PreferencesHelper.getString("username", mContext), exceptionKey.toString()))
                .enqueue(new Callback<BaseDataResponse>() {
                    @Override
                    public void onResponse(Call<BaseDataResponse> call, Response<BaseDataResponse> response) {
                        BaseDataResponse result = response.body();
                        repliesAwaited--;

                        if (response.isSuccessful()) {
                            try {

                                if (result.isSuccess()) {
                                    checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(), exceptionKey);

                                    if (repliesAwaited == 0 && view.isActive()) {
                                        view.cancelElementsSuccessfully();
                                    }
                                } else if (view.isActive()) {
                                    if (result.getError() != null) {
                                        view.failedToResponse(mContext.getResources().getString(R.string.failed_canceled_exceptions));
                                    } else {
                                        view.failedToResponse(result.getMessage().replaceAll("_", " "));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (view.isActive()) {
                                    view.failedToResponse(mContext.getResources().getString(R.string.failed_canceled_exceptions));
                                }
                            }
                        } else {
                            if (view.isActive()) {
                                view.failedToResponse(mContext.getResources().getString(R.string.failed_canceled_exceptions));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseDataResponse> call, Throwable t) {
                        repliesAwaited--;
                        if (view.isActive()) {
                            view.failedToResponse(mContext.getResources().getString(R.string.failed_to_response) + t.getMessage());
                        }
                    }
                });
    }

    /**
     * Initial load when the screen starts; it behaves like getItems(context), including the screen
     * reset.
     */
    @Override
    public void start(Context context) {
        getItems(context);
    }
}
