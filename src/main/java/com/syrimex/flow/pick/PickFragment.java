/*
 * Shows the pick deliveries in a list, keeps track of which ones the user selects, and from there
 * starts a delivery or a pick process; it also turns hand-held scanner input into a mag rack
 * assignment. The presenter loads items and hands them to addItems. addItems reapplies the
 * selections kept in the shared CheckedListHelper pending list, recomputes the on-hold and
 * delivery-number flags, and rebuilds the bottom buttons. Button clicks read that pending list and
 * then call the presenter or launch PickRequestPartActivity. Presenter callbacks finish by
 * replacing the content with a MaterialDeliveryFragment. The presenter field is set only through
 * setPresenter and is used as soon as onCreateView runs, so it must be in place before the view is
 * created.
 */
package com.syrimex.flow.pick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.delivery.MaterialDeliveryFragmentPresenter;
import com.syrimex.flow.instrumentation.AssetHelper;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.pick.part.PickRequestPartActivity;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.PickAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment in which the Delivery items are displayed
 */
public class PickFragment extends BaseRecyclerFragment implements PickFragmentContract.View, CompoundButton.OnCheckedChangeListener,
        ScannerHHContract.View {

    private static String TAG = PickFragment.class.getSimpleName();
    /**
     * Replaced on every scanner character, so at most one finish runnable is pending at a time,
     * and it runs 100 ms after the last character.
     */
    private Handler handlerToFinishScan;
    private PickAdapter adapter;
    private CheckedListHelper checkedListHelper;
    private AssetHelper assetHelper;
    /**
     * A fresh Timer is created in each onResume and cancelled in onPause, so the periodic refresh
     * runs only while the fragment is resumed.
     */
    private Timer autoUpdate;
    /**
     * Focused, input-less field that scanner keystrokes are typed into; it is emptied after each
     * character.
     */
    private EditText etHideEntryTextForScan;
    private PickFragmentContract.Presenter presenter;
    /**
     * Created on first use by showProgressDialog and reused afterwards; several presenter
     * callbacks dismiss it.
     */
    private MaterialDialog dialog;
    /**
     * Recomputed by verifyCheckeds on each load; true when any item's delivery number is not "0".
     * It decides which begin button verifyBottomView shows.
     */
    private boolean existDeliveryNumbers;
    /**
     * Recomputed by verifyCheckeds; true when at least one loaded item is not checked. Together
     * with an assigned rack it sends the begin action through the rack request.
     */
    private boolean deliveriesOnHold;
    private TextView tvMagRackAssigned;
    /**
     * Collects the characters of the barcode being scanned; the finish runnable clears it after
     * every burst.
     */
    private String barcodeRead = "";
    /**
     * Runs once the scanner has stopped typing and processes
     * the collected barcode
     */
    private final Runnable runnableFinishScan = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(() -> {
                // Prevent from keyboard input performed by pressing nonscan keys
                if (barcodeRead.length() > 1) {
                    // If characters A, B and C arrive less than 100 ms apart, this runs once with
                    // "ABC"; a single isolated key press has length 1 and is dropped.
                    LOGH.d(TAG, "Runnable read: " + barcodeRead);
                    scannedData(barcodeRead);
                }
                // clean barcode String
                barcodeRead = "";
            });
        }
    };

    private BroadcastReceiver scannerBroadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are shown only while the fragment is attached and the
            // PREF_NOTIFICATION_DEBUG preference is on; in that case the "scanner" extra is
            // written into tvLogs.
            if (!isAdded() || !PreferencesHelper.getBoolean("PREF_NOTIFICATION_DEBUG", context)) {
                return;
            }
            rootView.findViewById(R.id.tvLogs).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.tvLogs)).setText(intent.getStringExtra("scanner"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is created again, but the
        // setup below runs again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }
        // Paired with destroyScanHH in onDestroyView, and with resumeScanHH and pauseScanHH in the
        // resume and pause callbacks.
        presenter.createScanHH(getContext());
        initializeRecycler(rootView, 1, true);
        adapter = new PickAdapter();
        setDecorator();
        recyclerView.setAdapter(adapter);
        checkedListHelper = CheckedListHelper.getInstance();
        assetHelper = AssetHelper.getInstance();
        // Mirrors each row's selection into the pending list by id. verifyCheckeds reselects those
        // ids after every reload, so selections survive refreshes.
        adapter.setListener(new BaseRecyclerView.RecyclerListener<Delivery>() {
            @Override
            public void onObjectSelectListener(int selectedCount, Delivery pickDelivery) {
                if (pickDelivery.isSelected()) {
                    checkedListHelper.addElement(checkedListHelper.getListMaterialPickPending(), pickDelivery.getId());
                } else {
                    checkedListHelper.removeElement(checkedListHelper.getListMaterialPickPending(), pickDelivery.getId());
                }
            }
        });

        tvMagRackAssigned = rootView.findViewById(R.id.textViewMagRackAssigned);
        // The rack label comes from the shared AssetHelper instance, so a rack assigned earlier is
        // shown again when the view is rebuilt.
        if (assetHelper.getMaterialPickRackAssigned() != null) {
            tvMagRackAssigned.setVisibility(View.VISIBLE);
            tvMagRackAssigned.setText(getResources().getString(R.string.rack_assigned, assetHelper.
                    getMaterialPickRackAssigned()));
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.example_pick).setVisibility(View.VISIBLE);
        // checkBoxAll is an inherited field. Its listener is this fragment, so toggling it checks
        // or unchecks every adapter row.
        checkBoxAll = view.findViewById(R.id.example_pick).findViewById(R.id.checkboxPartRoute);
        checkBoxAll.setClickable(true);
        checkBoxAll.setOnCheckedChangeListener(this);

        bottomView = rootView.findViewById(R.id.bottomViewMaterialPick);

        // These are the initial buttons only; verifyBottomView clears and rebuilds them each time
        // items load.
        if (PreferencesHelper.getString("InternalRequestQuickPick", getContext()).
                contains(getString(R.string.executionPermits))) {
            bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
        }

        bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.BEGIN_PICK_PROCESS);
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer id) {
                switch (id) {
                    // If nothing is selected, this goes straight to the rack check. Otherwise the
                    // presenter begins delivery for the pending ids, and the answer comes back in
                    // beginDeliverySuccessfully or failedToResponse.
                    case BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON:
                        if (checkedListHelper.getListMaterialPickPending().isEmpty()) {
                            checkMagRackAssignmentForChangeFragment();
                        } else {
                            presenter.doBeginDelivery(getContext(), checkedListHelper.getListMaterialPickPending());
                        }
                        break;
                    case BottomView.BEGIN_BUTTON:
                        checkMagRackAssignmentForChangeFragment();
                        break;
                    // Uses the selected ids when there are any. Otherwise it uses the checked
                    // items whose delivery number equals the not-selected string. If both are
                    // empty, the click does nothing.
                    case BottomView.BEGIN_PICK_PROCESS:
                        if (!checkedListHelper.getListMaterialPickPending().isEmpty()) {
                            PickRequestPartActivity.launchStartResult(getActivity(),
                                    checkedListHelper.getListMaterialPickPending());
                        } else {
                            ArrayList<Integer> listDeliveriesIdNoNumber = getDeliveriesIdNoSelections();
                            if (!listDeliveriesIdNoNumber.isEmpty()) {
                                PickRequestPartActivity.launchStartResult(getActivity(),
                                        listDeliveriesIdNoNumber);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> refreshScreen());
        etHideEntryTextForScan = view.findViewById(R.id.etHideEntryTextForScan);
        // hidden entry only collects scanner input
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);
        // Focus keeps the scanner's keystrokes landing in this hidden field.
        etHideEntryTextForScan.requestFocus();
        etHideEntryTextForScan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();
                // Clearing the field at the end of this method fires afterTextChanged again with
                // empty text; this return stops that second pass.
                if (data.isEmpty()) {
                    return;
                }
                LOGH.d(TAG, "Key entry: " + data);
                barcodeRead = barcodeRead + data;
                // listening the keyboard entry, restarts a handler to fully read the barcode
                if (handlerToFinishScan != null) {
                    handlerToFinishScan.removeCallbacks(runnableFinishScan);
                    handlerToFinishScan = null;
                }
                // This debounce cancels the previous runnable and schedules a new one, so a
                // barcode is processed only after 100 ms with no further characters.
                handlerToFinishScan = new Handler();
                handlerToFinishScan.postDelayed(runnableFinishScan, 100);
                //Reset entry value to read new barcodes
                etHideEntryTextForScan.setText("");
            }
        });
    }

    /**
     * When a rack is assigned and some deliveries are not checked, the deliveries are sent with
     * the rack id and the flow continues in deliveryWithMagRackSucessfull. Otherwise the delivery
     * fragment opens at once.
     */
    public void checkMagRackAssignmentForChangeFragment() {
        if (assetHelper.getMaterialPickRackAssigned() != null && deliveriesOnHold) {
            presenter.sendDeliveriesWithMagRack(getContext(), assetHelper.
                    getMaterialPickRackAssignedId());
        } else {
            changeFragmentByDeliveryFragment();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The waiting subtitle stays until addItems or showEmptyItems replaces it.
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.start(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGH.d(TAG, "onResume()");
        presenter.resumeScanHH();
        // The timer's first run has delay 0, so together with the refreshScreen call below the
        // list is requested twice at each resume.
        autoUpdateScreen();
        refreshScreen();
        getActivity().registerReceiver(scannerBroadcastRec, new IntentFilter("action_scanner"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LOGH.d(TAG, "onPause()");
        // Undoes the timer, scanner and receiver set up in onResume; each of them is created again
        // on the next resume.
        autoUpdate.cancel();
        presenter.pauseScanHH();
        getActivity().unregisterReceiver(scannerBroadcastRec);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroyScanHH();
        // Removes the bottom buttons so that onViewCreated can add them again without duplicates.
        bottomView.clean();
    }

    public void launch(Context context) {
        // The "handHeld" preference chooses the presenter class, and the fragment is passed as
        // both constructor arguments.
        if (PreferencesHelper.getBoolean("handHeld", context)) {
            new PickFragmentPresenter(this, PickFragment.this);
        } else {
            new PickFragmentPresenterWithoutScanner(this, PickFragment.this);
        }
    }

    /**
     * Refresh the screen every 30 seconds
     */
    private void autoUpdateScreen() {
        LOGH.d(TAG, "autoUpdateScreen() ");
        autoUpdate = new java.util.Timer();
        // Timer tasks run on a background thread, so the refresh is posted to the UI thread. It is
        // skipped when the fragment is no longer added.
        autoUpdate.schedule(
                new java.util.TimerTask() {
                    @Override
                    public void run() {
                        LOGH.d(TAG, "autoUpdateScreen() - schedule ");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    refreshScreen();
                                }
                            }
                        });
                    }
                },
                0, 30000);
    }

    private void changeFragmentByDeliveryFragment() {
        // The new fragment gets its own presenter and an empty argument bundle before it replaces
        // content_frame.
        MaterialDeliveryFragment deliveryFragment = new MaterialDeliveryFragment();
        new MaterialDeliveryFragmentPresenter(deliveryFragment);
        deliveryFragment.setArguments(new Bundle());
        changeFrameContent(deliveryFragment, R.id.content_frame, true);
    }

    private ArrayList<Integer> getDeliveriesIdNoSelections() {
        ArrayList<Integer> listDeliveriesIdNoNumber = new ArrayList<>();
        // Example: with items (id 4, not-selected number, checked), (id 5, not-selected,
        // unchecked) and (id 6, number "12", checked), the result is [4].
        for (Delivery delivery : adapter.getAllItems()) {
            if (delivery.getDeliveryNumber().equals(getString(R.string.value_not_selected)) &&
                    delivery.isChecked()) {
                listDeliveriesIdNoNumber.add(delivery.getId());
            }
        }
        return listDeliveriesIdNoNumber;
    }

    private void refreshScreen() {
        LOGH.d(TAG, "refreshScreen()");
        setSubtitleToolbar(getString(R.string.please_wait));
        // Shows the waiting subtitle and asks the presenter for items, which arrive later in
        // addItems or showEmptyItems.
        presenter.getItems(getContext());
    }

    @Override
    public void addItems(List<Delivery> elements) {
        adapter.clear();
        // verifyCheckeds runs before the rows are added because it sets the selection flags and
        // the select-all box that the rows depend on.
        adapter.addNormalObjects(verifyCheckeds(elements));
        setSubtitleToolbar(String.format(getString(R.string.items_found), elements.size()));
        showProgress(false);

        // Example: of three items only one is checked, so the count is 1 and every row is checked;
        // with two checked items nothing changes here.
        if (countItemsPicking(elements) == 1) {
            checkBoxAll.setChecked(true);
            adapter.checkAll(true);
        }
    }

    private List<Delivery> verifyCheckeds(List<Delivery> elements) {
        int deliveriesWithNumberCheck = 0;
        deliveriesOnHold = false;
        existDeliveryNumbers = false;
        for (Delivery pickDelivery : elements) {
            // Matching is by delivery id, so a selection made before a refresh carries over to the
            // same delivery in the new list.
            if (checkedListHelper.verifyExistElement(checkedListHelper.getListMaterialPickPending(),
                    pickDelivery.getId())) {
                //if the element exists in the pending pick list then force selection
                pickDelivery.setSelected(true);
            }

            if (pickDelivery.isChecked()) {
                deliveriesWithNumberCheck++;
            } else {
                deliveriesOnHold = true;
            }

            if (!pickDelivery.getDeliveryNumber().equals("0")) {
                existDeliveryNumbers = true;
            }
        }
        // Example: two checked items and a pending list of two ids check the box; a pending list
        // of three ids clears it. A programmatic change also fires onCheckedChanged and so
        // adapter.checkAll.
        if (deliveriesWithNumberCheck != 0 && deliveriesWithNumberCheck ==
                checkedListHelper.getListMaterialPickPending().size()) {
            checkBoxAll.setChecked(true);
        } else {
            checkBoxAll.setChecked(false);
        }

        // rebuild the bottom buttons depending on whether any item has a delivery number
        verifyBottomView();
        return elements;
    }

    /**
     * Buttons built for each case: with delivery numbers, Begin Anyway if the user has execution
     * permits, otherwise Begin. Without numbers, Begin Anyway only with permits. The pick-process
     * button is always added last.
     */
    private void verifyBottomView() {
        // reset bottom view
        bottomView.clean();
        // existDeliveryNumbers show two options
        if (existDeliveryNumbers) {
            if (PreferencesHelper.getString("InternalRequestQuickPick", getContext())
                    .contains(getString(R.string.executionPermits))) {
                bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_BUTTON);
            }
        } else if (PreferencesHelper.getString("InternalRequestQuickPick", getContext())
                .contains(getString(R.string.executionPermits))) {
            bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
        }

        bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.BEGIN_PICK_PROCESS);
    }

    @Override
    public void resetScreen() {
        // Empties the list and shows progress while the presenter reloads.
        adapter.clear();
        hideEmptyView();
        showProgress(true);
    }

    @Override
    public void setPresenter(PickFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {
        showEmptyViewWithUI(R.drawable.ic_material_pick, R.string.empty_material_pick);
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
    public void showProgressDialog(boolean isShown) {
        // The builder's show() displays the dialog when it is first created, so a first call with
        // false shows it and then dismisses it straight away.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.begin_delivery)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true).show();
        }
        if (isShown) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void beginDeliverySuccessfully() {
        // With a rack assigned, the deliveries also go out with the rack id and the dialog stays
        // open until one of the rack callbacks closes it.
        if (assetHelper.getMaterialPickRackAssigned() != null) {
            presenter.sendDeliveriesWithMagRack(getContext(), assetHelper.
                    getMaterialPickRackAssignedId());
        } else {
            dialog.dismiss();
            changeFragmentByDeliveryFragment();
        }
    }

    @Override
    public void failedToResponse(String s) {
        showProgressDialog(false);
        // An empty server message falls back to the generic error toast. The list is reloaded in
        // both cases so that it shows the server state.
        if (s.isEmpty()) {
            showUnexpectedError();
        } else {
            showToast(s);
        }
        refreshScreen();
    }

    @Override
    public void deliveryWithMagRackSucessfull() {
        // AssetHelper.freeMemory runs only after the rack delivery succeeded and before the screen
        // switches to the delivery fragment.
        assetHelper.freeMemory();
        if (dialog != null) {
            dialog.dismiss();
        }
        changeFragmentByDeliveryFragment();
    }

    @Override
    public void failedToDeliveryWithMagRackResponse(String s) {
        // The progress dialog closes; the list and rack assignment are left as they are, and the
        // user is asked to retry.
        if (dialog != null) {
            dialog.dismiss();
        }
        showToast(s);
        // Two toasts in a row: the server's message first, then the retry prompt.
        showToast(getResources().getString(R.string.please_try_again_now));
    }

    private int countItemsPicking(List<Delivery> elements) {
        // Counts the checked items; addItems uses the result to select all when exactly one is
        // checked.
        int itemsPicking = 0;
        for (Delivery delivery : elements) {
            if (delivery.isChecked()) {
                itemsPicking++;
            }
        }
        return itemsPicking;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on user taps and also when verifyCheckeds or addItems set the box, so every row
        // follows the box state.
        adapter.checkAll(isChecked);
    }

    @Override
    public void scannedData(String data) {
        // Scans are ignored unless the user may scan mag racks. Otherwise the value is shown and
        // validated, and a valid rack comes back through showMagRackAssigned.
        if (AssetHelper.isUserAllowedToScanMagRack()) {
            showMessageOnSnackBarWithoutActionShort(getResources().getString(R.string.the_scanned_value_is) +
                    " " + data);
            presenter.validateAsset(getContext(), data);
        }
    }

    @Override
    public void scanValidateCorrect(String data, String type) {

    }

    @Override
    public void scanValidateIncorrect(String data, String type) {

    }

    @Override
    public void showMagRackAssigned(final String codeMagRack, final String idMagRack) {
        showDialogScriptingConfirmationMagRack(codeMagRack, idMagRack);
    }

    private void showDialogScriptingConfirmationMagRack(final String codeMagRack, final String idMagRack) {
        // The dialog cannot be cancelled, so one button must be chosen. OK stores the rack code
        // and id in AssetHelper and shows the label; Cancel clears both and hides it.
        new MaterialDialog.Builder(getContext())
                .title(R.string.attention)
                .content(String.format(getString(R.string.begin_mag_rack_message), codeMagRack))
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (tvMagRackAssigned.getVisibility() != View.VISIBLE) {
                            tvMagRackAssigned.setVisibility(View.VISIBLE);
                        }
                        assetHelper.setMaterialPickRackAssigned(codeMagRack);
                        assetHelper.setMaterialPickRackAssignedId(idMagRack);
                        tvMagRackAssigned.setText(getResources().getString(R.string.rack_assigned,
                                assetHelper.getMaterialPickRackAssigned()));
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (tvMagRackAssigned.getVisibility() == View.VISIBLE) {
                            tvMagRackAssigned.setVisibility(View.GONE);
                        }
                        assetHelper.setMaterialPickRackAssigned(null);
                        assetHelper.setMaterialPickRackAssignedId(null);
                        tvMagRackAssigned.setText(null);
                    }
                })
                .cancelable(false)
                .show();
    }
}
