package com.syrimex.flow.delivery;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.delivery.part.DeliveryRequestPartActivity;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.pick.PickFragment;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.DeliveryAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that lists the pending material deliveries and lets the user
 * complete, cancel or raise exceptions on them.
 *
 */
public class MaterialDeliveryFragment extends BaseRecyclerFragment implements
        CompoundButton.OnCheckedChangeListener, MaterialDeliveryFragmentContract.View {

    private static String TAG = MaterialDeliveryFragment.class.getSimpleName();
    private DeliveryAdapter adapter;
    private CheckedListHelper checkedListHelper;
    private MaterialDeliveryFragmentContract.Presenter presenter;
    private Timer autoUpdate;
    private int positionArray;
    private int currentDeliveryId;
    private ArrayList<Integer> arrayListDeliveryIdForCancel;
    private MaterialDialog dialog;
    private CheckBox cbGoToPickList;
    private TextView tvGoToPickList;
    private CountDownTimer cdtToGoToPick;

    /**
     * Method inherited from the parent class
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root view is kept across view recreation, but the adapter, the listener and
        // the cancel list are rebuilt on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }
        initializeRecycler(rootView, 1, true);
        setDecorator();
        adapter = new DeliveryAdapter();
        checkedListHelper = CheckedListHelper.getInstance();
        arrayListDeliveryIdForCancel = new ArrayList<>();
        recyclerView.setAdapter(adapter);

        adapter.setListener(new BaseRecyclerView.RecyclerListener<Delivery>() {
            @Override
            public void onObjectSelectListener(int position, Delivery current) {
                // Selection is mirrored into the pending list held by the CheckedListHelper
                // singleton, which outlives the adapter. verifyCheckeds uses it to re-select items
                // after each reload.
                if (current.isSelected()) {
                    checkedListHelper.addElement(checkedListHelper.getListMaterialDeliveryPending(),
                            current.getId());
                } else {
                    checkedListHelper.removeElement(
                            checkedListHelper.getListMaterialDeliveryPending(),
                            current.getId());

                }

            }
        });
        return rootView;
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.example_delivery).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.example_delivery).findViewById(
                R.id.textViewFromLocation)).setText(R.string.to_location);

        tvGoToPickList = toolbar.findViewById(R.id.tvToolbarCheckText);
        cbGoToPickList = toolbar.findViewById(R.id.cbToolbarCheck);
        tvGoToPickList.setText(R.string.pick_list);
        // The saved state is restored before the listener is attached, so restoring it neither
        // rewrites the preference nor starts the countdown.
        cbGoToPickList.setChecked(PreferencesHelper.getBoolean("PREF_AUTO_NAVIGATE_TO_PICK", requireContext()));
        cbGoToPickList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesHelper.putBoolean("PREF_AUTO_NAVIGATE_TO_PICK", isChecked, requireContext());
                // Unchecking stops any running countdown. Checking starts one only when the list
                // is empty, because addItems cancels it whenever data exists.
                if (!isChecked) {
                    cancelTimerToGoToPick();
                } else if (adapter.getAllItems().isEmpty()) {
                    // only start the timer if there's no data to show
                    startTimerToGoToPick();
                }
            }
        });

        checkBoxAll = view.findViewById(R.id.example_delivery).findViewById(
                R.id.checkboxPartRoute);
        checkBoxAll.setClickable(true);
        checkBoxAll.setOnCheckedChangeListener(this);

        bottomView = rootView
                .findViewById(R.id.bottomViewMaterialPick);
        // The second argument is the item id that the click switch below matches on. Each id here
        // must keep its case.
        bottomView.addBottomItemView(R.drawable.ic_back_button,
                BottomView.BACK_BUTTON);
        bottomView.addBottomItemView(
                R.drawable.ic_begin_complete_button,
                BottomView.COMPLETE_BUTTON);
        bottomView.addBottomItemView(
                R.drawable.ic_exception_button,
                BottomView.EXCEPTION_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_cancel_button,
                BottomView.CANCEL_BUTTON);
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer position) {
                switch (position) {
                    case BottomView.BACK_BUTTON:
                        LOGH.d(TAG, "onBottomViewItemClicked() BACK_BUTTON");
                        changeFragmentByPickOrScanFragment();
                        break;
                    case BottomView.CANCEL_BUTTON:
                        LOGH.d(TAG, "onBottomViewItemClicked() CANCEL_BUTTON");
                        if (!checkedListHelper.getListMaterialDeliveryPending().isEmpty()) {
                            showProgressDialog(true);
                            // Cancellation is sequential: one request per selected id, starting at
                            // index 0. With a single selection the first request is also the last,
                            // so success goes straight to cancelElementSuccessfully.
                            positionArray = 0;
                            cancelDelivery(positionArray,
                                    checkedListHelper.getListMaterialDeliveryPending().size() == 1);
                        } else {
                            showNoItemsSelected();
                        }
                        break;
                    case BottomView.COMPLETE_BUTTON:
                        LOGH.d(TAG, "onBottomViewItemClicked() COMPLETE_BUTTON");
                        if (!checkedListHelper.getListMaterialDeliveryPending().isEmpty()) {
                            DeliveryRequestPartActivity.launchForResult(getActivity(), checkedListHelper.getListMaterialDeliveryPending(),
                                    ConstantsHelper.OPEN_DELIVERY_LIST);
                        } else {
                            showNoItemsSelected();
                        }
                        break;
                    case BottomView.EXCEPTION_BUTTON:
                        LOGH.d(TAG, "onBottomViewItemClicked() EXCEPTION_BUTTON");

                        // Only selected ids among the adapter's current items have a quantity.
                        // While a reload runs, or after one failed, no item is listed.
                        Integer quantityForExceptions = obtentQuantityforExceptions();
                        if (!checkedListHelper.getListMaterialDeliveryPending().isEmpty()
                                && quantityForExceptions != null) {
                            ExceptionSelectionActivity.launchForResult(getActivity(), ConstantsHelper.OPEN_DELIVERY_LIST,
                                    0,
                                    true,
                                    quantityForExceptions,
                                    true,
                                    false,
                                    checkedListHelper.getListMaterialDeliveryPending());
                        } else {
                            showNoItemsSelected();
                        }
                        break;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshScreen();
            }
        });

    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onStart() {
        /**
         * Call presenter to set the screen in normal state
         */
        super.onStart();

        // The subtitle stays "please wait" until the presenter reports items, empty or error.
        setSubtitleToolbar(getString(R.string.please_wait));

        presenter.start(getContext());


    }

    /**
     * Method to obtain the minimum quantity among the selected deliveries, minus one, or null
     * when no selected delivery is listed
     */
    private Integer obtentQuantityforExceptions() {
        ArrayList<Integer> arrayListValue = new ArrayList<>();
        for (Delivery delivery : adapter.getAllItems()) {
            if (checkedListHelper.getListMaterialDeliveryPending().contains(delivery.getId()))
                arrayListValue.add(delivery.getQuantity());
        }
        if (arrayListValue.isEmpty())
            return null;
        // For example, selected quantities 5, 3 and 8 give 3 - 1 = 2.
        return Collections.min(arrayListValue) - 1;
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onResume() {
        /**
         * Call auto update data from server
         */
        super.onResume();

        // A new Timer is built on each resume because onPause cancels the old one, and a cancelled
        // Timer cannot be rescheduled. The first run has no delay, so a reload happens immediately
        // and then every 30 seconds.
        autoUpdateScreen();
        showToolbarCheckBox();
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onPause() {
        /**
         * Call to cancel auto update data from server
         */
        autoUpdate.cancel();
        // Both timers stop while paused, so no reload or automatic navigation fires in the
        // background.
        hideToolbarCheckBox();
        cancelTimerToGoToPick();
        super.onPause();
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onDestroyView() {
        /**
         * Call to clear bottom view
         */
        super.onDestroyView();
        bottomView.clean();

    }

    /**
     * Method called every 30 seconds to update the screen
     */
    private void autoUpdateScreen() {

        LOGH.d(TAG, "autoUpdateScreen()");
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on a background thread, so the refresh is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshScreen();
                    }
                });
            }
        }, 0, 30 * 1000);// every 30 seconds

    }

    /**
     * Method that reloads the delivery list from the server
     */
    private void refreshScreen() {

        LOGH.d(TAG, "refreshScreen()");
        // Dismisses the cancel dialog. On the first call this creates the dialog, which the
        // builder shows, and then dismisses it at once.
        showProgressDialog(false);
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.getItems(getContext());

    }

    /**
     * Method to cancel a delivery
     */
    private void cancelDelivery(int positionArray, boolean isLast) {
        // Kept so that nextCancel and cancelElementSuccessfully can record which id the finished
        // request cancelled.
        currentDeliveryId = checkedListHelper.getListMaterialDeliveryPending().get(
                positionArray);

        presenter.doCancelDelivery(getContext(), checkedListHelper
                        .getListMaterialDeliveryPending().get(positionArray),
                isLast);

    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void addItems(List<Delivery> data) {

        LOGH.d(TAG, "addItems() deliverySize" + data.size());
        // Each load replaces the whole list. Previous selection survives only through the pending
        // list.
        adapter.clear();
        adapter.addNormalObjects(verifyCheckeds(data));
        setSubtitleToolbar(String.format(getString(R.string.items_found),
                data.size()));
        showProgress(false);
        // A single delivery is selected automatically, so the actions need no manual check.
        if (data.size() == 1) {
            checkBoxAll.setChecked(true);
            adapter.checkAll(true);
        }

        // Data is available, so don't navigate to the pick list automatically.
        cancelTimerToGoToPick();
    }

    /**
     * Start or restart timer if you need to automatically go to the pick list
     */
    private void startTimerToGoToPick() {
        LOGH.d(TAG, "startTimerToGoToPick()");
        // Any running countdown is cancelled first, so at most one can navigate.
        if (cdtToGoToPick != null) {
            cdtToGoToPick.cancel();
        }
        if (PreferencesHelper.getBoolean("PREF_AUTO_NAVIGATE_TO_PICK", requireContext())) {
            Long timeToNavigate;
            try {
                // The preference holds seconds. A missing or non-numeric value makes
                // Long.parseLong throw NumberFormatException, and the wait falls back to 3
                // seconds.
                timeToNavigate = Long.parseLong(
                        PreferencesHelper.getString("PREF_TIME_TO_NAVIGATE_TO_PICK", requireContext()));
            } catch (NumberFormatException nfe) {
                timeToNavigate = 3L;
            }
            // Zero or a negative value navigates at once without a countdown.
            if (timeToNavigate > 0) {
                cdtToGoToPick = new CountDownTimer(timeToNavigate * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Adding 1 makes the label show 3, 2, 1 for a 3-second wait. Example: 2990
                        // ms left gives 2 + 1 = 3.
                        Long seconds = millisUntilFinished / 1000 + 1;
                        tvGoToPickList.setText(getString(R.string.pick_list_counter, seconds.toString()));
                    }

                    public void onFinish() {
                        tvGoToPickList.setText(getString(R.string.pick_list_counter, "0"));
                        changeFragmentByPickOrScanFragment();
                    }
                };
                cdtToGoToPick.start();
            } else {
                changeFragmentByPickOrScanFragment();
            }
        } else {
            LOGH.d(TAG, "startTimerToGoToPick() skip because the option is disabled");
        }
    }

    /**
     * Cancel and reset the label indicating to go to the pick list.
     */
    private void cancelTimerToGoToPick() {
        LOGH.d(TAG, "cancelTimerToGoToPick()");
        if (cdtToGoToPick != null) {
            cdtToGoToPick.cancel();
        }
        // The label is reset even when no countdown was running.
        tvGoToPickList.setText(R.string.pick_list);
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void resetScreen() {
        /**
         * Call to clean recyclerview, hide empty view and show the progress bar
         */
        LOGH.d(TAG, "resetScreen()");
        adapter.clear();
        hideEmptyView();
        showProgress(true);
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void setPresenter(MaterialDeliveryFragmentContract.Presenter presenter) {

        this.presenter = presenter;
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void showEmptyItems() {
        /**
         * Call to show empty view, hide the progress bar and start the timer to go to the pick list
         */
        showEmptyViewWithUI(R.drawable.ic_material_delivery,
                R.string.nothing_to_display);
        setSubtitleToolbar(getString(R.string.nothing_to_display));

        showProgress(false);
        startTimerToGoToPick();
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void showUnexpectedError() {
        showProgress(false);
        showToast(R.string.unexpected_error_happened);
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public boolean isActive() {
        /**
         * Method that is called to know if the fragment is active
         */
        return isAdded();
    }

    /**
     * Method that shows or hides a message dialog if the press to cancel
     */
    @Override
    public void showProgressDialog(boolean show) {
        // One dialog is created lazily and reused. The builder's show() displays it as soon as it
        // is built.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.cancel_delivery)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        }

        if (show)
            dialog.show();
        else
            dialog.dismiss();
    }

    /**
     * Method that is called for each item to be canceled
     */
    @Override
    public void nextCancel() {

        // Records the id just cancelled, then moves to the next index. The request is last when
        // that index is the final one, e.g. index 2 of 3 ids.
        checkedListHelper.addElement(arrayListDeliveryIdForCancel, currentDeliveryId);
        positionArray++;
        cancelDelivery(positionArray, positionArray + 1 == checkedListHelper
                .getListMaterialDeliveryPending().size());
    }

    /**
     * Method that is called when the process of cancelation was successfully
     * performed
     */
    @Override
    public void cancelElementSuccessfully() {

        // The final id is recorded too. Then every cancelled id is dropped from the pending
        // selection, so those deliveries do not stay selected after the refresh.
        checkedListHelper.addElement(arrayListDeliveryIdForCancel, currentDeliveryId);
        checkedListHelper.removeAllElements(
                checkedListHelper.getListMaterialDeliveryPending(),
                arrayListDeliveryIdForCancel);
        showProgressDialog(false);

        refreshScreen();
    }

    /**
     * Method that is called when the cancellation process failed, via message
     * body, the error message is presented to the user
     */
    @Override
    public void cancelElementFailed(String message) {

        // Ids that earlier requests in the chain cancelled leave the pending selection as well.
        checkedListHelper.removeAllElements(
                checkedListHelper.getListMaterialDeliveryPending(),
                arrayListDeliveryIdForCancel);
        showProgressDialog(false);
        // An empty server message falls back to the generic error toast.
        if (message.isEmpty())
            showUnexpectedError();
        else
            showToast(message);
        // A refresh runs even after a failure, because earlier requests in the chain may already
        // have cancelled deliveries.
        refreshScreen();
    }

    /**
     * Method to verify the items retrieved from the server if they are equal or
     * include the list of chosen items to leave them checked
     */
    private List<Delivery> verifyCheckeds(List<Delivery> lst) {
        for (Delivery item : lst) {
            if (checkedListHelper.verifyExistElement(
                    checkedListHelper.getListMaterialDeliveryPending(), item.getId())) {
                item.setSelected(true);
            }
        }

        // Only counts are compared: the header box is checked when the list is non-empty and as
        // long as the pending list. setChecked also fires onCheckedChanged, which calls
        // adapter.checkAll.
        if (lst.size() != 0
                && lst.size() == checkedListHelper.getListMaterialDeliveryPending()
                .size()) {
            checkBoxAll.setChecked(true);
        } else {
            checkBoxAll.setChecked(false);
        }

        return lst;
    }

    /**
     * Method that changes the fragment being shown and back to the pick fragment
     */
    private void changeFragmentByPickOrScanFragment() {
        /**
         * Call super class to show a transaction that change to pick fragment
         */
        PickFragment fragment = new PickFragment();
        fragment.launch(getContext());

        changeFrameContent(fragment, R.id.content_frame, true);
    }

    /**
     * Method inherited from the parent class
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fired by the programmatic setChecked calls in addItems and verifyCheckeds, not only
        // by user taps.
        adapter.checkAll(isChecked);
    }
}
