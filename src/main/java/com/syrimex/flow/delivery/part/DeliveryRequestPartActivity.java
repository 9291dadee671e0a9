/*
 * Runs a screen that steps through a list of material deliveries, passed in the launch intent as
 * integer ids, showing one at a time. For each id a presenter, picked by a stored "handHeld"
 * preference, loads the delivery and calls back into showDeliveryPartInformation, which fills the
 * fields and shows the scan rows the delivery's scan sequence asks for. Scanner keystrokes are
 * gathered from a hidden field, checked by Delivery.validate and sent to the presenter; a passing
 * part and location check unlocks completion or completes on its own. The current position is
 * never stored directly: it is the list size minus countDeliveries, and each finished delivery
 * lowers that count. isLoadingData, set through showProgressbar, blocks bottom bar actions and
 * auto-complete while a request is in flight.
 */
package com.syrimex.flow.delivery.part;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.BuildConfig;
import com.syrimex.flow.R;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.adapter.DeliveryAdapter;
import com.syrimex.flow.ui.custom.BottomView;

import java.util.ArrayList;

/**
 * The presenter field is only assigned in setPresenter, so the presenter built in
 * initializePresenter must call setPresenter on this view before onCreate reaches createScan.
 */
public class DeliveryRequestPartActivity extends BaseActivity implements DeliveryRequestPartContract.View,
                                                                         ScannerHHContract.View {

    private static final String TAG = DeliveryRequestPartActivity.class.getSimpleName();

    /**
     * Extra key under which both launch methods store the delivery id list and onCreate reads it
     * back.
     */
    private static final String ARG_DELIVERY_ID = "delivery_id";

    ImageView ivPriority;
    TextView tvPartNumber, tvQuantity, tvToLocation;
    TextView tvLocationSequenceNumber, tvDescription, tvInstruction;

    private DeliveryRequestPartContract.Presenter presenter;

    private CoordinatorLayout coordinatorLayoutEmptyView;
    private LinearLayout linearLayoutEmptyView;
    private ScanSequence mScanSequence;
    private TextView tvPleaseScan;
    private LinearLayout llLocation;
    private LinearLayout llPart, llLpnNumber;
    private LinearLayout llLabelSerial;
    private LinearLayout llLot;
    private LinearLayout llVendor;
    private LinearLayout llQuantity;
    private TextView tvLpnIsRequired;
    private TextView tvLpnNumberScaned;
    private TextView tvPartNumberScanned;
    private TextView tvLocationScanned;
    private TextView tvLabelSerialScanned;
    private TextView tvLotScanned;
    private TextView tvVendorScanned;
    private TextView tvQuantityScanned;
    private AppCompatTextView tvScanValidationType;
    private AppCompatTextView tvLastScan;
    /**
     * Boxed per-field scan results. validateAllScans unboxes only bPart and bLocation, and
     * initializingVariables sets both to false before any scan can arrive.
     */
    private Boolean bLocation;
    private Boolean bPart;

    private Boolean isHandHeld;
    private Boolean bLabelSerial, bLot, bQuantity, bVendor, bLpnNumber;
    /**
     * etHideEntryTextForScan holds focus and receives the scanner's keystrokes; its text is moved
     * into barcodeRead and then cleared.
     */
    private EditText etHideEntryTextForScan, editTextScan, editTextScan2;
    /**
     * Holds the pending end-of-scan timer so the next keystroke can cancel it and start a new one.
     */
    private Handler handlerToFinishScan;
    private BottomView bottomView;
    /**
     * Replaced in onCreate by the list from the intent; its order is the order in which deliveries
     * are shown.
     */
    private ArrayList<Integer> deliveriesArray = new ArrayList<>();
    /**
     * Id of the delivery an action was started for, captured before the request so the success
     * callback and onActivityResult can remove that id from the pending list.
     */
    private int currentDeliveryId;
    private Delivery currentDelivery;
    /**
     * Deliveries still to handle, the current one included. The current index is size minus this
     * count: with 3 ids it starts at 3 (index 0), and after one nextDelivery it is 2 (index 1).
     */
    private int countDeliveries;
    private MaterialDialog dialogFailedScan;
    private View viewDialog;

    /**
     * Starts the screen without expecting a result, so the RESULT_OK sent after the last delivery
     * goes nowhere.
     */
    public static void launch(Context context, ArrayList<Integer> deliveries) {
        Intent intent = new Intent(context, DeliveryRequestPartActivity.class);
        intent.putIntegerArrayListExtra(ARG_DELIVERY_ID, deliveries);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for a result; the caller receives RESULT_OK once every delivery is
     * completed or handled through an exception.
     */
    public static void launchForResult(Activity activity, ArrayList<Integer> deliveries, int requestCode) {
        Intent intent = new Intent(activity, DeliveryRequestPartActivity.class);
        intent.putIntegerArrayListExtra(ARG_DELIVERY_ID, deliveries);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * On RESULT_OK it returns the activity's own launching intent as result data, so the caller
     * gets its id list extra back. Any other code is sent without data. The activity is finished
     * in both cases.
     */
    public static void returnResult(Activity activity, int resultCode) {
        if (resultCode == RESULT_OK) {
            activity.setResult(resultCode, activity.getIntent());
        } else {
            activity.setResult(resultCode);
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_request_part);
        setTitleAndIconFromResource(R.string.title_activity_delivery_request_part, R.drawable.ic_arrow_back_black_24dp);

        // Finishing here sets no result, so a caller that used launchForResult sees
        // RESULT_CANCELED.
        toolbarPrimaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be read before initializePresenter, which picks the presenter class from it, and
        // before showDeliveryPartInformation chooses the prompt text.
        isHandHeld = PreferencesHelper.getBoolean("handHeld", this);

        initializePresenter();

        // Views have to be found before initializingVariables, which hides the scan rows through
        // these references.
        initializingLayoutComponents();

        initializingVariables();

        etHideEntryTextForScan = findViewById(R.id.etHideEntryTextForScan);

        // With TYPE_NULL the focused field does not bring up the soft keyboard, yet it still
        // receives the scanner's key input.
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);

        etHideEntryTextForScan.requestFocus();

        // Scanner keystrokes are collected and handed over once no new key arrives for 100 ms
        etHideEntryTextForScan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Clearing the field at the end of this method calls it again with empty text;
                // this return stops that call from adding anything or restarting the timer.
                if (key.isEmpty()) {
                    return;
                }
                LOGH.d(TAG, "Key entry: " + key);

                barcodeRead += key;

                // Each chunk cancels the pending timer and starts a new 100 ms one. Twelve
                // characters arriving 10 ms apart therefore give a single scannedData call about
                // 100 ms after the last one.
                if (handlerToFinishScan != null) {
                    handlerToFinishScan.removeCallbacks(runnableFinishScan);
                    handlerToFinishScan = null;
                }

                handlerToFinishScan = new Handler();

                handlerToFinishScan.postDelayed(runnableFinishScan, 100);

                // Emptying the field means the next keystroke arrives as new text on its own
                // rather than mixed with earlier input.
                etHideEntryTextForScan.setText("");
            }
        });

        checkedListHelper = CheckedListHelper.getInstance();

        // Scanning starts before the first delivery loads; scans that arrive before
        // currentDelivery is set only show a wait toast.
        presenter.createScan(DeliveryRequestPartActivity.this);

        // Keeps the bottom bar locked until the first delivery loads or an error callback turns
        // the progress state off.
        showProgressbar(true);

        deliveriesArray = getIntent().getExtras().getIntegerArrayList(ARG_DELIVERY_ID);
        // A missing list gives a count of 0, and the complete and cancel actions are guarded by
        // this count.
        countDeliveries = deliveriesArray != null ? deliveriesArray.size() : 0;

        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer buttonID) {
                // One action at a time: a tap while a load, complete or cancel request is running
                // is logged and ignored.
                if (isLoadingData) {
                    LOGH.d(TAG, "Rejecting action, because other process is still running");
                    return;
                }
                switch (buttonID) {
                    case BottomView.COMPLETE_BUTTON:
                        functionPressButtonCompleteDelivery();
                        break;
                    case BottomView.CANCEL_BUTTON:
                        if (countDeliveries > 0) {
                            doCancelDelivery();
                        }
                        break;
                    case BottomView.EXCEPTION_BUTTON:
                        // The current id is saved before the exception screen opens, because
                        // onActivityResult removes it from the pending list and moves on when that
                        // screen returns RESULT_OK.
                        currentDeliveryId = deliveriesArray.get(deliveriesArray.size() - countDeliveries);
                        ExceptionSelectionActivity.launchForResult(DeliveryRequestPartActivity.this,
                                                                   ConstantsHelper.EXCEPTION_CONDITION,
                                                                   deliveriesArray.get(deliveriesArray.size() - countDeliveries),
                                                                   true,
                                                                   -1,
                                                                   false,
                                                                   false,
                                                                   null);
                        break;
                }
            }
        });

        // Loads the first delivery, at index size minus count, which is 0.
        fillDataOfDelivery();
    }

    /**
     * Shared by the complete button and by auto-complete in validateAllScans, so both keep the
     * same countDeliveries guard.
     */
    private void functionPressButtonCompleteDelivery() {
        LOGH.d(TAG, "functionPressButtonCompleteDelivery()");

        if (countDeliveries > 0) {
            doCompleteDelivery();
        }
    }

    /**
     * Rebuilds the bar as complete, exception and cancel. When validation is active and the
     * delivery's without-scan setting does not contain the executionPermits string, the complete
     * button starts grey and disabled. enableNormalFlowButtons rebuilds it enabled after a passing
     * validation.
     */
    private void initializeButtonForBottomView() {
        bottomView.clean();
        if (currentDelivery.isMaterialDeliveryValidationActive()) {
            if (currentDelivery.getMobileMaterialDeliveryWithoutScan().contains(getString(R.string.executionPermits))) {
                bottomView.addBottomItemView(R.drawable.ic_delivery_anyway_button, BottomView.COMPLETE_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_complete_button, BottomView.COMPLETE_BUTTON);
                ImageView imageView = bottomView.getBottomViewWithAction(BottomView.COMPLETE_BUTTON);
                // mutate() gives this ImageView its own drawable state, so the grey filter is not
                // shared with other views using the same icon.
                imageView.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                imageView.setEnabled(false);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_complete_button, BottomView.COMPLETE_BUTTON);
        }
        bottomView.addBottomItemView(R.drawable.ic_exception_button, BottomView.EXCEPTION_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning follows the activity lifecycle: resumed here, paused in onPause and released in
        // onDestroy.
        presenter.resumeScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pauseScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroyScan();
    }

    private void initializingLayoutComponents() {

        bottomView = findViewById(R.id.bottomViewPickRequest);
        ivPriority = findViewById(R.id.imageViewPriority);
        tvPartNumber = findViewById(R.id.textViewPartNumber);
        tvQuantity = findViewById(R.id.textViewQuantity);
        // The layout is shared with the pick request screen, so the from-location view holds the
        // to-location value, and its label is changed to "to location" below.
        tvToLocation = findViewById(R.id.textViewFromLocation);
        tvLocationSequenceNumber = findViewById(R.id.textViewLocationSecuenceNumber);
        tvDescription = findViewById(R.id.textViewPartDescription);
        tvInstruction = findViewById(R.id.textViewGeneralInstruction);

        TextView tvType = findViewById(R.id.textViewTypeLocation);
        tvType.setText(R.string.to_location);

        coordinatorLayoutEmptyView = findViewById(R.id.empty_view);
        linearLayoutEmptyView = findViewById(R.id.ll_empty_view);

        tvLpnNumberScaned = findViewById(R.id.textViewLpnNumberScaned);
        llLpnNumber = findViewById(R.id.linearLayoutLpnNumber);

        tvPleaseScan = findViewById(R.id.textView_scan);
        llPart = findViewById(R.id.linearLayoutPart);
        tvPartNumberScanned = findViewById(R.id.textViewPartNumberScaned);
        llLocation = findViewById(R.id.linearLayoutLocation);
        tvLocationScanned = findViewById(R.id.textViewLocationScaned);
        llLabelSerial = findViewById(R.id.linearLayoutLabelSerial);
        tvLabelSerialScanned = findViewById(R.id.textViewLabelSerialScaned);
        llLot = findViewById(R.id.linearLayoutLot);
        tvLotScanned = findViewById(R.id.textViewLotScanned);
        llVendor = findViewById(R.id.linearLayoutVendor);
        tvVendorScanned = findViewById(R.id.textViewVendorScanned);
        llQuantity = findViewById(R.id.linearLayoutQuantity);
        tvQuantityScanned = findViewById(R.id.textViewQuantityScanned);

        tvScanValidationType = findViewById(R.id.tvScanValidationType);
        tvLastScan = findViewById(R.id.tvLastScan);
    }


    /**
     * Both presenter classes get this activity as the context, the contract view and the scanner
     * view, and register themselves through setPresenter.
     */
    private void initializePresenter() {
        if (isHandHeld) {
            new DeliveryRequestPartPresenterForHH(this, this, this);
        } else {
            new DeliveryRequestPartPresenter(this, this, this);
        }
    }

    /**
     * Clears the part, location, serial, lot and vendor flags and the scan sequence, and hides
     * every scan row. showDeliveryPartInformation shows again only the rows the new delivery's
     * scan sequence needs.
     */
    private void initializingVariables() {
        mScanSequence = null;
        bPart = false;
        bLocation = false;
        bLabelSerial = false;
        bLot = false;
        bVendor = false;

        llPart.setVisibility(View.GONE);
        llLocation.setVisibility(View.GONE);
        llLpnNumber.setVisibility(View.GONE);
        llLabelSerial.setVisibility(View.GONE);
        llLot.setVisibility(View.GONE);
        llVendor.setVisibility(View.GONE);
        llQuantity.setVisibility(View.GONE);

    }

    // Checked Helper
    private CheckedListHelper checkedListHelper;

    /**
     * Moves to the next id by lowering the count; at zero the screen closes. With
     * removeOldDelivery true the caller gets RESULT_OK through returnResult; otherwise the
     * activity finishes with no result set.
     */
    public void nextDelivery(boolean removeOldDelivery) {
        LOGH.d(TAG, "nextDelivery()");

        countDeliveries--;

        LOGH.d(TAG, "countDeliveries = " + String.valueOf(countDeliveries));
        if (countDeliveries > 0) {
            fillDataOfDelivery();
        } else {
            if (removeOldDelivery) {
                returnResult(this, RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Clears the previous delivery's scan state first, then asks the presenter for the delivery at
     * the current index. The presenter answers through showDeliveryPartInformation, showEmptyData
     * or showErrorMessage.
     */
    private void fillDataOfDelivery() {
        LOGH.d(TAG, "fillDataOfDelivery()");
        clearDatesScan();
        presenter.doRequestGetMaterialDelivery(deliveriesArray.get(deliveriesArray.size() - countDeliveries));
    }

    /**
     * Progress is turned on first so that further bottom bar taps and auto-complete are rejected
     * until the presenter answers.
     */
    private void doCompleteDelivery() {
        LOGH.d(TAG, "doCompleteDelivery()");

        showProgressbar(true);

        currentDeliveryId = deliveriesArray.get(deliveriesArray.size() - countDeliveries);

        presenter.doCompleteMaterialDelivery(deliveriesArray.get(deliveriesArray.size() - countDeliveries));
    }

    /**
     * A successful cancel closes the whole screen through cancelDeliverySuccessfully, so any
     * deliveries left in the list are not shown.
     */
    private void doCancelDelivery() {
        LOGH.d(TAG, "doCancelDelivery()");
        showProgressbar(true);
        currentDeliveryId = deliveriesArray.get(deliveriesArray.size() - countDeliveries);
        presenter.doCancelMaterialDelivery(deliveriesArray.get(deliveriesArray.size() - countDeliveries));
    }

    // Presenter View
    @Override
    public void setPresenter(DeliveryRequestPartContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Turns off progress and shows a toast; the screen stays open with whatever was shown before.
     */
    @Override
    public void showEmptyData() {
        showProgressbar(false);
        showToast(R.string.nothing_to_display);
    }

    /**
     * Makes the loaded delivery current, rebuilds the bottom bar for it and fills the fields.
     * Turning progress off here is what unlocks the bottom bar after each load.
     */
    @Override
    public void showDeliveryPartInformation(Delivery delivery) {
        LOGH.d(TAG, "showDeliveryPartInformation: " + delivery);

        currentDelivery = delivery;

        initializeButtonForBottomView();

        ivPriority.setImageResource(DeliveryAdapter.changeImageForPriority(delivery.getStatusRequest()));
        tvPartNumber.setText(delivery.getPartNumber());
        tvQuantity.setText(String.valueOf(delivery.getQuantity()));
        tvToLocation.setText(delivery.getToLocation());
        tvLocationSequenceNumber.setText(delivery.getLocationSequenceNumber());
        tvDescription.setText(delivery.getPartDescription());
        tvInstruction.setText(delivery.getGeneralInstruction());
        // The pending count includes the delivery being shown, e.g. "3" for the first of three.
        setSubTitle(getString(R.string.pending_deliveries) + ": " + String.valueOf(countDeliveries));

        showProgressbar(false);

        mScanSequence = delivery.getScanSequence();

        // The label only shows the delivery's smart or exact setting; the matching itself happens
        // in Delivery.validate.
        tvScanValidationType.setText(delivery.isSmartValidation() ? R.string.mode_smart : R.string.mode_exact);


        // Prompt text depends on the build flag and the device type: in a non-FREE build a device
        // that is not a handheld is told to contact the administrator, and every other case is
        // asked to scan.
        if (delivery.isMaterialDeliveryValidationActive()) {
            if (!BuildConfig.FREE) {
                if (!isHandHeld) {
                    tvPleaseScan.setText(R.string.please_contact_your_administrator);
                } else {
                    tvPleaseScan.setText(getResources().getString(R.string.please_scan));
                }
            } else {
                tvPleaseScan.setText(getResources().getString(R.string.please_scan));
            }
            tvPleaseScan.setVisibility(View.VISIBLE);

            // Each scan row is shown only when the scan sequence has a value for it. This assumes
            // getScanSequence returned a sequence whenever validation is active.
            if (mScanSequence.getPart() != null) {
                llPart.setVisibility(View.VISIBLE);
            } else {
                llPart.setVisibility(View.GONE);
            }
            if (mScanSequence.getLocation() != null) {
                llLocation.setVisibility(View.VISIBLE);
            } else {
                llLocation.setVisibility(View.GONE);
            }
            if (mScanSequence.getLabelSerialNumber() != null) {
                llLabelSerial.setVisibility(View.VISIBLE);
            } else {
                llLabelSerial.setVisibility(View.GONE);
            }
            if (mScanSequence.getLotNumber() != null) {
                llLot.setVisibility(View.VISIBLE);
            } else {
                llLot.setVisibility(View.GONE);
            }
            if (mScanSequence.getSupplierCode() != null) {
                llVendor.setVisibility(View.VISIBLE);
            } else {
                llVendor.setVisibility(View.GONE);
            }
            if (mScanSequence.getQuantity() != null) {
                llQuantity.setVisibility(View.VISIBLE);
            } else {
                llQuantity.setVisibility(View.GONE);
            }
        } else {
            // With validation off no scan rows are shown; the text is either the red administrator
            // message or a grey note that validations are off.
            if (!BuildConfig.FREE) {

                if (!isHandHeld) {
                    tvPleaseScan.setText(R.string.please_contact_your_administrator);
                    tvPleaseScan.setTextColor(getResources().getColor(R.color.red));
                    tvPleaseScan.setVisibility(View.VISIBLE);
                } else {
                    tvPleaseScan.setText(R.string.validations_are_disabled);
                    tvPleaseScan.setTextColor(Color.parseColor("#AAAAAA"));
                    tvPleaseScan.setVisibility(View.VISIBLE);
                }
            } else {
                tvPleaseScan.setText(R.string.validations_are_disabled);
                tvPleaseScan.setTextColor(Color.parseColor("#AAAAAA"));
                tvPleaseScan.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void completeDeliverySuccessfully() {
        // The finished id is removed from the shared pending list right away, before the delayed
        // move to the next delivery.
        checkedListHelper.removeElement(checkedListHelper.getListMaterialDeliveryPending(), currentDeliveryId);

        showToast(getString(R.string.material_delivery_susessful));

        // The 1800 ms wait lets the success toast show before the next delivery loads. The
        // progress state stays on meanwhile, so bottom-bar taps are still rejected. After the
        // last delivery the caller gets RESULT_OK.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressbar(false);
                nextDelivery(true);
            }
        }, 1800);
    }

    /**
     * Closes the screen without setting a result, so a caller using launchForResult sees
     * RESULT_CANCELED, even when other deliveries were still in the list.
     */
    @Override
    public void cancelDeliverySuccessfully() {

        checkedListHelper.removeElement(checkedListHelper.getListMaterialDeliveryPending(), currentDeliveryId);

        showProgressbar(false);

        finish();
    }


    /**
     * Every error closes the screen; an empty message is replaced by the generic unexpected-error
     * text.
     */
    @Override
    public void showErrorMessage(String msg) {
        showProgressbar(false);
        if (msg.isEmpty()) {
            showToast(R.string.unexpected_error_happened);
        } else {
            showToast(msg);
        }

        finish();
    }

    /**
     * True while a request is running; set only through showProgressbar, and checked by the bottom
     * bar listener and by auto-complete.
     */
    private boolean isLoadingData = false;

    /**
     * Shows or hides the loading overlay and sets isLoadingData at the same time, so the overlay
     * and the action lock always agree.
     */
    public void showProgressbar(boolean show) {
        isLoadingData = show;
        if (show) {
            linearLayoutEmptyView.setVisibility(View.VISIBLE);
        } else {
            linearLayoutEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * These presenter callbacks are not acted on here; results on screen come from
     * Delivery.validate inside scannedData.
     */
    @Override
    public void scanValidateCorrect(String serial, String desc) {
    }

    @Override
    @Deprecated
    public void scanValidateIncorrect(String serial, String desc) {
    }

    private boolean firstScan = true;

    /**
     * Records the last raw scan, then, when a delivery is loaded and validation is active, lets
     * Delivery.validate call back for each field it finds in the data. Every valid field triggers
     * a new validateAllScans check. Without a loaded delivery only a wait toast is shown.
     */
    @Override
    public void scannedData(final String data) {
        LOGH.d(TAG, "scannedData(): " + data);
        tvLastScan.setText(getString(R.string.last_scan__, data));

        if (currentDelivery != null) {
            if (currentDelivery.isMaterialDeliveryValidationActive()) {
                // A new scan closes any open failed-scan dialog so the user sees the result of
                // this scan.
                if (dialogFailedScan != null && dialogFailedScan.isShowing()) {
                    dialogFailedScan.dismiss();
                }

                currentDelivery.validate(data, new Delivery.ValidateListener() {
                    @Override
                    public void onPart(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "part: " + prefix + ", " + expected + ", " + isValid);

                        // Shows the text given by the validator, with a check or failure icon, and
                        // stores the result that validateAllScans reads.
                        tvPartNumberScanned.setText(dataToDisplay);
                        bPart = isValid;

                        if (isValid) {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLocation(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "onLocation: " + prefix + ", " + expected + ", " + isValid);

                        tvLocationScanned.setText(dataToDisplay);
                        bLocation = isValid;

                        if (isValid) {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onQuantity(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "onQuantity: " + prefix + ", " + expected + ", " + isValid);

                        tvQuantityScanned.setText(dataToDisplay);
                        bQuantity = isValid;
                        if (isValid) {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLotNumber(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "onLotNumber: " + prefix + ", " + expected + ", " + isValid);

                        tvLotScanned.setText(dataToDisplay);
                        bLot = true;

                        if (isValid) {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLpnNumber(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "onLpnNumber: " + prefix + ", " + expected + ", " + isValid);

                        bLpnNumber = true;

                        tvLpnNumberScaned.setText(dataToDisplay);
                        if (isValid) {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onSerialNumber(String prefix, String expected, String dataToDisplay, boolean isValid) {
                        LOGH.d(TAG, "onSerialNumber: " + prefix + ", " + expected + ", " + isValid);

                        tvLabelSerialScanned.setText(dataToDisplay);
                        bLabelSerial = true;
                        if (isValid) {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    // Data the validator does not match to any field is only logged and leaves the
                    // screen unchanged.
                    @Override
                    public void onNothing() {
                        LOGH.d(TAG, "onNothing");
                    }
                });

                LOGH.d("DeliveryRequestPartAct", "verifyValidated()");

            }

            // Runs for every scan while a delivery is loaded, whether validation is active or not.
            presenter.validateScan(data, mScanSequence);
        } else {
            Toast.makeText(this, "Please, wait a moment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the part and location results decide, and only for fields the scan sequence asks for.
     * With both required, a valid part while the location is still unscanned leaves bLocation
     * false, so nothing changes. With neither required, the first valid field of any kind passes.
     */
    private void validateAllScans() {
        boolean everythingOK = true;
        if (mScanSequence != null) {
            if (mScanSequence.getPart() != null) {
                everythingOK = bPart;
            }

            if (everythingOK && mScanSequence.getLocation() != null) {
                everythingOK = bLocation;
            }
        }

        if (everythingOK) {

            tvPleaseScan.setTextColor(getResources().getColor(R.color.colorAccent));
            // Rebuilds the bar with the complete button enabled even when it was greyed out for
            // this delivery.
            enableNormalFlowButtons();
            tvPleaseScan.setText(R.string.validated);

            // With auto-complete on, a passing validation completes the delivery at once, without
            // a button press, unless a request is still in flight, as for the bottom bar.
            if (currentDelivery.isMaterialAutoComplete() && !isLoadingData) {
                functionPressButtonCompleteDelivery();
            }
        }
    }

    /**
     * Resets the scan flags, hides all scan rows and blanks the scanned part, location, serial,
     * lot, vendor, quantity and LPN values with their icons. Called before each delivery load, so
     * no result from the previous delivery carries over.
     */
    private void clearDatesScan() {

        initializingVariables();

        // Resets the prompt to the same device-dependent text that showDeliveryPartInformation
        // uses, in red, until a scan passes.
        if (!BuildConfig.FREE) {
            if (!isHandHeld) {
                tvPleaseScan.setText(R.string.please_contact_your_administrator);
            } else {
                tvPleaseScan.setText(getResources().getString(R.string.please_scan));
            }
        } else {
            tvPleaseScan.setText(getResources().getString(R.string.please_scan));
        }
        tvPleaseScan.setTextColor(getResources().getColor(R.color.red));

        tvPartNumberScanned.setText("");
        tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvLocationScanned.setText("");
        tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvLabelSerialScanned.setText("");
        tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvLotScanned.setText("");
        tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvVendorScanned.setText("");
        tvVendorScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvQuantityScanned.setText("");
        tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvLpnNumberScaned.setText("");
        tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (!firstScan) {
            firstScan = true;
            initializeButtonForBottomView();
        }
    }

    /**
     * Same three buttons as initializeButtonForBottomView, but the complete button is always
     * enabled and uncoloured; the without-scan setting only picks the icon.
     */
    private void enableNormalFlowButtons() {
        bottomView.clean();
        if (currentDelivery.isMaterialDeliveryValidationActive()) {
            if (currentDelivery.getMobileMaterialDeliveryWithoutScan().contains(getString(R.string.executionPermits))) {
                bottomView.addBottomItemView(R.drawable.ic_delivery_anyway_button, BottomView.COMPLETE_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_complete_button, BottomView.COMPLETE_BUTTON);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_complete_button, BottomView.COMPLETE_BUTTON);
        }
        bottomView.addBottomItemView(R.drawable.ic_exception_button, BottomView.EXCEPTION_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);
    }

    /**
     * Characters gathered since the last timer flush. The text watcher and the runnable both use
     * it on the main thread, so there is no concurrent access.
     */
    private String barcodeRead = "";

    private final Runnable runnableFinishScan = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Buffers of one character are dropped, e.g. a single stray key "A" is ignored
                    // while "AB" is passed on. The buffer is cleared either way.
                    if (barcodeRead.length() > 1) {
                        LOGH.d(TAG, "Runnable read: " + barcodeRead);
                        scannedData(barcodeRead);
                    }
                    barcodeRead = "";
                }
            });
        }
    };

    /**
     * Always reports the view as active to the presenter, whatever the lifecycle state.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Only a RESULT_OK from the exception screen is handled. A notification-only exception keeps
     * the current delivery and shows a snackbar; any other exception removes it from the pending
     * list and moves on, ending with RESULT_OK after the last delivery.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ConstantsHelper.EXCEPTION_CONDITION:
                    if (data.getBooleanExtra("boolNotificationOnly", false)) {
                        showMessageOnSnackBarShortWithoutAction(coordinatorLayoutEmptyView, getString(R.string.notification_successfully));
                    } else {
                        checkedListHelper.removeElement(checkedListHelper.getListMaterialDeliveryPending(), currentDeliveryId);
                        nextDelivery(true);
                    }
                    break;
            }
        }
    }
}
