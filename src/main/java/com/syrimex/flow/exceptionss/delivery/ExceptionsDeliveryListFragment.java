/*
 * Lists deliveries that have open exceptions, lets the user pick rows one by one or through a
 * select-all checkbox, and sends the picked delivery ids to the presenter to complete or cancel,
 * or opens the exception picker for them. The presenter answers through the contract's View
 * callbacks (addItems, showEmptyItems, the success and failure callbacks), which refill the list
 * or show dialogs and toasts. Three fragment-level lists act as a scratch buffer:
 * fillArraySelectedItems fills them just before a bottom-bar action and each action clears them
 * after handing them off. A Timer started in onResume and cancelled in onPause reloads the list
 * every 30 seconds.
 */
package com.syrimex.flow.exceptionss.delivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.DeliveryAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExceptionsDeliveryListFragment extends
                                            BaseRecyclerFragment implements
                                                                CompoundButton.OnCheckedChangeListener,
                                                                ExceptionsDeliveryListFragmentContract.View {

    /**
     * Shared by the selection listener, the select-all checkbox and fillArraySelectedItems;
     * recreated on every onCreateView.
     */
    private DeliveryAdapter                         adapter;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private MaterialDialog                          dialog;
    private ExceptionsDeliveryListFragmentContract.Presenter presenter;
    /**
     * A new Timer is made on each resume because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private Timer                                   autoUpdate;
    /**
     * Delivery ids gathered by fillArraySelectedItems for the current action; cleared after each
     * action.
     */
    ArrayList<Integer> exceptionsDeliveryArray;
    /**
     * Adapter positions the user has tapped; positions are only added here, and whether a row
     * still counts is decided later by its isSelected flag.
     */
    ArrayList<Integer> exceptionsDeliveryPositionArraySelected;
    /**
     * Quantities of the gathered deliveries, appended in the same order as the ids.
     */
    List<Integer> quantities;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept and reused when the view is recreated, so inflation happens
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }

        initializeRecycler(rootView, 1, true);

        exceptionsDeliveryArray = new ArrayList<>();
        exceptionsDeliveryPositionArraySelected = new ArrayList<>();
        quantities = new ArrayList<>();

        adapter = new DeliveryAdapter();

        setDecorator();

        recyclerView.setAdapter(adapter);

        // Records each tapped position once; a second tap on the same row does not add it again,
        // and untapping is handled by the isSelected check in fillArraySelectedItems.
        adapter.setListener(new BaseRecyclerView.RecyclerListener<Delivery>() {
            @Override
            public void onObjectSelectListener(int position, Delivery object) {
                boolean found = false;

                for(int number : exceptionsDeliveryPositionArraySelected) {
                    if(number == position) {
                        found = true;
                        break;
                    }
                }

                if(!found) {
                    exceptionsDeliveryPositionArraySelected.add(position);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View includeView = view.findViewById(R.id.example_delivery);
        includeView.setVisibility(View.VISIBLE);
        TextView textView = includeView.findViewById(R.id.textViewFromLocation);
        textView.setText(R.string.to_location);
        // The checkbox in the included header row acts as select-all; its changes reach
        // onCheckedChanged, which checks or unchecks every adapter row.
        checkBoxAll = includeView.findViewById(R.id.checkboxPartRoute);
        checkBoxAll.setClickable(true);
        checkBoxAll.setOnCheckedChangeListener(this);

        bottomView = rootView.findViewById(R.id.bottomViewMaterialPick);
        bottomView.addBottomItemView(R.drawable.ic_back_button, BottomView.BACK_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_complete_button, BottomView.COMPLETE_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_exception_button, BottomView.EXCEPTION_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer itemId) {
                switch (itemId) {
                    case BottomView.BACK_BUTTON:
                        getActivity().onBackPressed();
                        break;
                    case BottomView.CANCEL_BUTTON:
                        fillArraySelectedItems();
                        // fillArraySelectedItems adds only rows whose isSelected is true, so
                        // tapped-then-deselected rows leave the list empty and the user gets the
                        // no-selection message.
                        if(!exceptionsDeliveryArray.isEmpty()) {
                            startCancelSelectedExceptionsDeliveries();
                        } else {
                            showNoItemsSelected();
                        }
                        break;
                    case BottomView.COMPLETE_BUTTON:
                        fillArraySelectedItems();
                        if(!exceptionsDeliveryArray.isEmpty()) {
                            presenter.doDeliveryCompleteExceptionDelivery(getContext(), exceptionsDeliveryArray);
                            // The presenter loops over the list and enqueues one call per id
                            // before returning, so clearing it here does not affect requests
                            // already sent.
                            exceptionsDeliveryArray.clear();
                            exceptionsDeliveryPositionArraySelected.clear();
                            quantities.clear();
                        } else {
                            showNoItemsSelected();
                        }
                        break;
                    case BottomView.EXCEPTION_BUTTON:
                       fillArraySelectedItems();

                        if(!exceptionsDeliveryArray.isEmpty()) {
                            if(quantities != null) {
                                // Passes the smallest selected quantity minus one; for quantities
                                // 5, 3 and 8 the value passed is 2.
                                ExceptionSelectionActivity.launchForResult(getActivity(),
                                        ConstantsHelper.OPEN_EXCEPTION_LIST,
                                        0,
                                        true,
                                        Collections.min(quantities) - 1,
                                        true,
                                        true,
                                        exceptionsDeliveryArray);
                            }
                        } else {
                            showNoItemsSelected();
                        }

                        // The buffers are cleared whether or not the picker was launched, so the
                        // next action starts from a fresh selection.
                        exceptionsDeliveryArray.clear();
                        exceptionsDeliveryPositionArraySelected.clear();
                        quantities.clear();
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

    @Override
    public void onStart() {
        super.onStart();
        // Unchecks select-all before the presenter's start, which resets the screen and loads the
        // first page of ten.
        checkBoxAll.setChecked(false);
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.start(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        autoUpdateScreen();
    }

    @Override
    public void onPause() {
        // Stops the periodic reload while the fragment is not in the foreground.
        autoUpdate.cancel();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bottomView.clean();
    }

    private void autoUpdateScreen() {
        autoUpdate = new Timer();
        // The first run has no delay and later runs follow every 30000 ms, that is every 30
        // seconds.
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the refresh is posted to the
                // UI thread before touching views or the adapter.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshScreen();
                    }
                });
            }
        }, 0L, 30000L);
    }

    /**
     * Appends the ids and quantities of selected rows to the buffers: with select-all checked it
     * scans every adapter item, otherwise only the tapped positions, in both cases keeping rows
     * whose isSelected is true.
     */
    private void fillArraySelectedItems() {
        if (checkBoxAll.isChecked()) {
            for (Delivery obj : adapter.getAllItems()) {
                if (obj.isSelected()) {
                    exceptionsDeliveryArray.add(obj.getId());
                    quantities.add(obj.getQuantity());
                }
            }
        } else {
            for(int i : exceptionsDeliveryPositionArraySelected) {
                Delivery deliveryObject = adapter.getItem(i);
                if(deliveryObject.isSelected()) {
                    exceptionsDeliveryArray.add(deliveryObject.getId());
                    quantities.add(deliveryObject.getQuantity());
                }
            }
        }
    }

    private void startCancelSelectedExceptionsDeliveries() {
        presenter.doCancelExceptionDelivery(getContext(), exceptionsDeliveryArray);
        exceptionsDeliveryArray.clear();
        exceptionsDeliveryPositionArraySelected.clear();
        quantities.clear();
    }

    /**
     * Reloads through the presenter and drops the current selection; unchecking select-all also
     * fires onCheckedChanged, which unchecks every row when the box had been checked.
     */
    private void refreshScreen() {
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.getItems(getContext());
        checkBoxAll.setChecked(false);
        exceptionsDeliveryArray.clear();
        exceptionsDeliveryPositionArraySelected.clear();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        adapter.checkAll(value);
    }

    @Override
    public void addItems(List<Delivery> pickList) {
        adapter.clear();
        adapter.addNormalObjects(pickList);
        setSubtitleToolbar(String.format(getString(R.string.items_found), pickList.size()));
        showProgress(false);
        // With exactly one delivery it is selected automatically; the explicit checkAll covers the
        // case where the box was already checked and setChecked fires no change event.
        if (pickList.size() == 1) {
            checkBoxAll.setChecked(true);
            adapter.checkAll(true);
        }
    }

    @Override
    public void resetScreen() {
        adapter.clear();
        hideEmptyView();
        showProgress(true);
    }

    @Override
    public void setPresenter(ExceptionsDeliveryListFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {
        showEmptyViewWithUI(R.drawable.icon_exception, R.string.nothing_to_display);
        setSubtitleToolbar(getString(R.string.nothing_to_display));
        showProgress(false);
    }

    @Override
    public void showUnexpectedError() {
        showProgress(false);
        showToast(R.string.unexpected_error_happened);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showProgressDialog(boolean value, int title) {
        // The dialog is built once, so the title passed on the first call is the one shown on
        // every later call.
        if(dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .title(title)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true).show();
        }

        if(value) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void deliveryCompleteSuccessfully() {
        // Hides the progress dialog and reloads, which also clears the selection buffers.
        showProgressDialog(false, R.string.delivery_complete);
        refreshScreen();
        showToast(R.string.delivery_complete_successfully);
    }

    @Override
    public void cancelElementsDeliverySuccessfully() {
        refreshScreen();
        showProgressDialog(false, R.string.cancel_exception);
    }

    /**
     * Called once per failed request, so several failed ids each trigger a reload and a message;
     * an empty message falls back to the generic error toast.
     */
    @Override
    public void failedToResponse(String message) {
        refreshScreen();
        showProgressDialog(false, R.string.cancel_exception);

        if (message.isEmpty()) {
            showUnexpectedError();
        } else {
            showToast(message);
        }
    }
}
