/*
 * Screen where a user builds a pick list by scanning barcodes and then moves on to material
 * delivery. The presenter chosen in launch() loads the assigned route and the pending deliveries
 * in onStart. Each scanned code is sent back to the presenter for verification, whether it comes
 * from the handheld scanner through scannedData or from the hidden text field. Results return
 * through the ScanToPickContract.View methods, which close the shared progress dialog and update
 * the adapter together with partsList, a parallel list of part numbers. Tapping a row asks to
 * cancel that delivery, and the begin button warns about duplicate part numbers before opening the
 * delivery screen.
 */
package com.syrimex.flow.scan;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.delivery.MaterialDeliveryFragmentPresenter;
import com.syrimex.flow.instrumentation.ExternalBarcodeHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.ScanPickAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanToPickFragment extends BaseRecyclerFragment implements ScanToPickContract.View, ScannerHHContract.View {
    /**
     * Set only by a presenter's constructor through setPresenter, so launch() must run before the
     * view is created, since onCreateView and onStart already use it.
     */
    private ScanToPickContract.Presenter presenter;
    /**
     * Part numbers of the rows, kept in step with the adapter: one is added whenever a row is
     * added, and one is removed at the same position when a delivery is cancelled. Its only reader
     * is the duplicate check.
     */
    private ArrayList<String> partsList;
    private ScanPickAdapter adapter;
    private TextView tvRoute;
    private TextView tvPleaseScan;
    private BottomView bottomView;
    private EditText etHideEntryTextForScan;
    /**
     * Most recent confirm or alert dialog; scannedData closes it if it is still open, so a new
     * scan is not hidden behind it.
     */
    private MaterialDialog dialog;
    /**
     * Progress dialog shared by code verification and delivery cancelling. The result callbacks
     * dismiss it, and all of them except showUnexpectedError expect one to have been shown.
     */
    private MaterialDialog dialogIndeterminate;
    private Boolean isHandHeld;

    private static String TAG = ScanToPickFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An already inflated layout is reused when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }

        // Uses presenter, so launch() must have run first; the presenter without handheld support
        // does nothing here.
        presenter.createScanHH(getContext());

        initializeRecycler(rootView, 1, true);
        // Pull-to-refresh is off; the list reloads only through presenter.start in onStart.
        swipeRefreshLayout.setEnabled(false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isHandHeld = PreferencesHelper.getBoolean("handHeld", getContext());
        view.findViewById(R.id.linearLayoutScanToPick).setVisibility(View.VISIBLE);
        view.findViewById(R.id.linearLayoutBarInformation).setVisibility(View.VISIBLE);
        bottomView = rootView.findViewById(R.id.bottomViewMaterialPick);
        tvRoute = view.findViewById(R.id.textViewRoute);
        tvPleaseScan = view.findViewById(R.id.textViewPleaseScan);
        adapter = new ScanPickAdapter();
        partsList = new ArrayList<>();
        setDecorator();

        // Tapping a row asks whether to cancel that delivery.
        adapter.setListener(new BaseRecyclerView.RecyclerListener<Delivery>() {
            @Override
            public void onObjectSelectListener(int position, Delivery item) {
                showConfirmCancelDialog(position, item);
            }
        });

        recyclerView.setAdapter(adapter);

        bottomView.clean();
        bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_BUTTON);
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer item) {
                switch (item) {
                    case BottomView.BEGIN_BUTTON:
                        // Duplicates only lead to a confirmation, and the user may still continue
                        // to the delivery screen.
                        if (areThereDuplicateParts()) {
                            showDialogPartDuplicate();
                        } else changeToDeliveryFragment();
                        break;
                }
            }
        });

        etHideEntryTextForScan = view.findViewById(R.id.etHideEntryTextForScan);

        // TYPE_NULL asks for no soft keyboard while the field keeps focus, so it can take input
        // from an external barcode reader; reads are passed to the same scannedData path the
        // handheld scanner uses.
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);
        etHideEntryTextForScan.requestFocus();
        ExternalBarcodeHelper.supportBarcode(etHideEntryTextForScan, new ExternalBarcodeHelper.Listener() {
            @Override
            public void onReadBarcode(String codeRead) {
                scannedData(codeRead);
            }
        });

    }

    @Override
    public void onStart(){
        super.onStart();
        // Reloads the whole list each time the fragment starts, clearing the rows first through
        // resetScreen.
        presenter.start(getContext());
        LOGH.d(TAG, "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handheld scanner is resumed, paused and destroyed along with the fragment; with the
        // presenter without handheld support these calls do nothing.
        presenter.resumeScanHH();
        LOGH.d(TAG, "onResume()");

    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pauseScanHH();
        LOGH.d(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroyScanHH();
        LOGH.d(TAG, "onDestroy()");
    }

    public void launch(Context context) {
        // Picks the presenter from the handHeld preference. Each presenter's constructor calls
        // setPresenter, so nothing is assigned here, and the handheld presenter also takes this
        // fragment as the receiver of scanner reads.
        if (PreferencesHelper.getBoolean("handHeld", context)){
            new ScanToPickPresenter(this, this);
        } else {
            new ScanToPickPresenterWithoutHH(this);
        }
    }

    private void showConfirmCancelDialog(final int position, final Delivery delivery){

        dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.scripting_scan_pick_cancel_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Clears the last scanned code and shows progress, which
                        // cancelDeliverySuccessfully, showErrorMessage or showUnexpectedError
                        // later dismiss.
                        tvPleaseScan.setText("");
                        showDialogRemovingScanCode();
                        presenter.cancelDelivery(getContext(), delivery.getId(), position);
                    }
                })
                .show();
    }

    private void showDialogRemovingScanCode() {
        dialogIndeterminate = new MaterialDialog.Builder(getContext())
                .title(R.string.removing_partroute)
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .show();
    }

    /**
     * Each part is removed once from a copy, and the copy is then checked for another occurrence.
     * For [A, B, A], removing A leaves [B, A], which still holds A, so the result is true. For [A,
     * B], removing A leaves [B] and removing B leaves [], so it is false. An empty list gives
     * false.
     */
    private boolean areThereDuplicateParts() {
        ArrayList<String> tempOfParts = (ArrayList<String>) partsList.clone();
        for (String part: partsList) {
            tempOfParts.remove(part);
            if (!tempOfParts.isEmpty() && tempOfParts.contains(part)) return true;
        }

        return false;
    }

    private void showDialogPartDuplicate() {
        dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.there_are_duplicated_parts_in_your_pick_list_do_you_want_to_continue)
                .cancelable(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        changeToDeliveryFragment();
                    }
                })
                .show();
    }

    private void changeToDeliveryFragment() {
        MaterialDeliveryFragment materialDeliveryFragment = new MaterialDeliveryFragment();
        // The presenter's constructor attaches itself to the new fragment; the bundle passed along
        // carries no arguments.
        new MaterialDeliveryFragmentPresenter(materialDeliveryFragment);

        Bundle bundle = new Bundle();
        materialDeliveryFragment.setArguments(bundle);

        changeFrameContent(materialDeliveryFragment, R.id.content_frame, true);
    }

    @Override
    public void addItems(List<Delivery> items) {
        Iterator<Delivery> iterator = items.iterator();

        while (iterator.hasNext()) {
            Delivery item = iterator.next();
            // Server rows are appended in order, each with its part number added at the end of
            // partsList.
            adapter.addNormalObject(item);
            partsList.add(item.getPartNumber());
        }
        // Ends the loading state begun in resetScreen.
        showProgress(false);
    }

    @Override
    public void resetScreen() {
        adapter.clear();
        partsList.clear();
        // Progress stays visible until addItems or showEmptyItems ends it.
        showProgress(true);
        hideEmptyView();
    }

    @Override
    public void setPresenter(ScanToPickContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {
        showEmptyViewWithUI(R.drawable.ic_barcode_scan, R.string.empty_material_pick);
        // The route label is replaced by not assigned, even when routeAssigned has just set it for
        // an empty list.
        tvRoute.setText(getString(R.string.not_assigned));
        showProgress(false);
    }

    @Override
    public void showUnexpectedError() {
        // This can run when no progress dialog was ever shown, such as after a failed list load,
        // hence the null check.
        if (dialogIndeterminate != null)
            dialogIndeterminate.dismiss();

        showToast(R.string.unexpected_error_happened);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void routeAssigned(String route) {
        tvRoute.setText(route);
    }

    @Override
    public void addItemScanned(Delivery deliveryScanToPick) {
        // The empty view is hidden when the first row arrives.
        if (adapter.getItemCount() == 0)
            hideEmptyView();

        // Expects the verifying dialog opened in scannedData.
        dialogIndeterminate.dismiss();
        adapter.addObject(deliveryScanToPick);
        // The scanned part number goes to the head of partsList.
        partsList.add(0, deliveryScanToPick.getPartNumber());
    }

    @Override
    public void showDialogAlert(String response) {
        dialogIndeterminate.dismiss();
        // An empty or missing message only closes the progress dialog and shows no alert.
        if (response != null && !response.isEmpty())
            showDialogFailedScan(response);
    }

    @Override
    public void cancelDeliverySuccessfully(int position) {
        dialogIndeterminate.dismiss();
        // The row and its part number are removed at the same position, and when no rows remain
        // the empty state returns.
        adapter.setReadyForRemoveWithAnimation(position);
        partsList.remove(position);
        if (adapter.getItemCount() == 0) showEmptyItems();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        dialogIndeterminate.dismiss();
        // errorMessage must not be null; an empty one only closes the progress dialog.
        if (!errorMessage.isEmpty())
            showToast(errorMessage);
    }

    private void showDialogFailedScan(String string) {
        // Not cancelable, so only the OK button closes this alert.
        dialog = new MaterialDialog.Builder(getContext())
                .content(string)
                .cancelable(false)
                .positiveText(R.string.ok)
                .icon(getResources().getDrawable(R.drawable.ic_alert))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void scannedData(String code) {
        LOGH.d(TAG, "scannedData() data=" + code);
        // The code stays on screen until a cancel clears it or the next scan replaces it.
        tvPleaseScan.setText(code);

        // An open alert or confirm dialog is closed so that the verifying progress is not stacked
        // beneath it.
        if (dialog!=null && dialog.isShowing()) dialog.dismiss();
        showDialogVerifyingCode();
        presenter.verifyCodeScanned(getContext(), code);
    }

    private void showDialogVerifyingCode() {
        dialogIndeterminate = new MaterialDialog.Builder(getContext())
                .title(R.string.verifying_code)
                .content(R.string.please_wait)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .show();
    }

    @Override
    public void scanValidateCorrect(String code, String categoryCode) {
    }

    @Override
    public void scanValidateIncorrect(String code, String message) {
    }

}
