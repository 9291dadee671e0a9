/*
 * Steps through a list of delivery-exception ids, passed in by launch(), one at a time. For each
 * id it asks the presenter for the exception's data, shows it, and builds the bottom bar. The
 * bottom bar can pick the exception without scanning, void it, or pick it and return to the
 * caller. Scans come either from the presenter's scanner or from a hidden text field that gathers
 * keystrokes into one barcode. Each scan is checked against the current exception through
 * DeliveryException.validate, and the normal buttons are enabled once the required part and
 * location checks pass. The position in the list is derived from exceptionsArray.size() -
 * countExceptions, so every step that moves forward must decrement countExceptions exactly once.
 */
package com.syrimex.flow.exceptions.part;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.BuildConfig;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.DeliveryException;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.adapter.DeliveryAdapter;
import com.syrimex.flow.ui.custom.BottomView;

import java.util.ArrayList;

/**
 * Acts as the view for both the exception presenter and the scanner contract. The presenter field
 * is set only in setPresenter, so the presenter built in initializingLayoutComponents must be
 * registered through it before any presenter call in onCreate.
 */
public class ExceptionsRequestPartActivity extends BaseActivity implements ExceptionsRequestPartContract.View, ScannerHHContract.View {
    /**
     * Intent extra key for the ArrayList<Integer> of exception ids that launch() supplies and
     * onCreate reads back.
     */
    public static final String EXCEPTION_ARRAY = "exceptions_array";

    private static final String TAG = ExceptionsRequestPartActivity.class.getSimpleName();

    //Layout components
    private LinearLayout
            linearLayoutEmptyView,
            llPart,
            llLocation,
            llLpnNumber,
            llLabelSerial,
            llLot,
            llVendor,
            llQuantity;

    private CoordinatorLayout
            coordinatorLayoutEmptyView;
    private TextView
            tvPartNumber,
            tvStdQuantity,
            tvQtyToDelivery,
            tvFromLocation,
            tvLocationSequenceNumber,
            tvDescription,
            tvInstruction,
            tvScan,
            tvPartNumberScanned,
            tvLocationScanned,
            tvLabelSerialScanned,
            tvLotScanned,
            tvLpnNumberScaned,
            tvVendorScanned,
            tvQuantityScanned,
            tvLpnIsRequired,
            tvNotificationBulk;
    private BottomView
            bottomView;
    private ImageView
            ivPriority;
    private EditText
            editTextScan,
            editTextScan2;

    //Variables
    private boolean isLoadingData = false;
    /**
     * Shows the raw text of the most recent scan, whether or not it validated.
     */
    private AppCompatTextView tvLastScan;
    private String lastCodeScanned;

    //Logic objects
    private ExceptionsRequestPartContract.Presenter
            presenter;
    private CheckedListHelper
            checkedListHelper;

    /**
     * Exception currently on screen. It is null until the first nextExceptionSuccessfully, and
     * scannedData shows a wait message while it is null.
     */
    private DeliveryException
            currentDeliveryException;
    /**
     * Per-field scan results held as Boolean objects. validateAllScans unboxes bPart and
     * bLocation, so initializingVariables must set them to false before any scan is validated.
     */
    private Boolean
            bPart, bLocation, bLabelSerial, bLot, bVendor, bQuantity, bLpnNumber,
            isHandHeld;
    /**
     * Kept so scannedData can dismiss a still-open failure dialog before validating the next scan.
     */
    private MaterialDialog
            dialogFailedScan;
    /**
     * countExceptions is how many ids remain, counting the current one; currentId remembers the id
     * sent with the last pick or void request for the success callbacks.
     */
    private int
            currentId,
            countExceptions;
    private ArrayList<Integer>
            exceptionsArray = new ArrayList<>();
    /**
     * Which fields the current exception requires; a non-null getter means that row is shown and,
     * for part and location, must validate.
     */
    private ScanSequence
            mScanSequence;

    /**
     * Invisible input that receives keystroke-style scanner input, focused in onCreate so typed
     * characters land there.
     */
    private EditText etHideEntryTextForScan;
    private Handler handlerToFinishScan;
    /**
     * Runs once 100 ms pass with no new key entry, forwarding the buffered characters as one scan
     * on the UI thread.
     */
    private final Runnable runnableFinishScan = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (barcodeRead.length() > 1) { // Minimum required (valid) characters received from barcode scanner is 2
                        LOGH.d(TAG, "Runnable read: " + barcodeRead);
                        scannedData(barcodeRead);
                    }
                    // Cleared even when too short, so a lone stray character never becomes the
                    // start of the next barcode.
                    barcodeRead = "";
                }
            });
        }
    };
    /**
     * Buffer of key entries for the barcode being typed; the text watcher appends to it and
     * runnableFinishScan consumes and clears it.
     */
    private String barcodeRead = "";
    private AppCompatTextView tvScanValidationType;
    private View viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_request_part);

        setTitleAndIconFromResource(
                R.string.title_activity_exception_part_detail,
                R.drawable.ic_arrow_back_black_24dp);

        toolbarPrimaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read before initializingLayoutComponents, which uses it to choose the presenter variant.
        isHandHeld = PreferencesHelper.getBoolean("handHeld", this);

        // Views and the presenter must exist before initializingVariables hides rows and before
        // presenter.createScanHH runs.
        initializingLayoutComponents();
        initializingVariables();

        presenter.createScanHH(this);
        // Display loading while information is received
        showProgressBar(true);

        etHideEntryTextForScan = findViewById(R.id.etHideEntryTextForScan);
        // TYPE_NULL keeps the soft keyboard from opening while the field still accepts characters
        // sent as key events.
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);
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
                String keyEntry = s.toString();
                // Clearing the field at the end of this method triggers this callback again with
                // empty text; returning here stops that from restarting the timer.
                if (keyEntry.isEmpty()) {
                    return;
                }

                LOGH.d(TAG, "Key entry: " + keyEntry);
                barcodeRead += keyEntry;

                // Reset runnable
                if (handlerToFinishScan != null) {
                    // Each new character cancels the pending runnable. For example, "A", "B" and
                    // "C" arriving 30 ms apart give one call to scannedData("ABC") 100 ms after
                    // "C".
                    handlerToFinishScan.removeCallbacks(runnableFinishScan);
                    handlerToFinishScan = null;
                }

                // Schedule runnable, it will run if no further key entry arrives within 100 ms
                handlerToFinishScan = new Handler();
                handlerToFinishScan.postDelayed(runnableFinishScan, 100);

                // Clear text into view
                etHideEntryTextForScan.setText("");
            }
        });

        //pass information
        exceptionsArray = getIntent().getExtras().getIntegerArrayList(EXCEPTION_ARRAY);
        // Starts equal to the list size, so the first index computed is size - size = 0.
        countExceptions = (exceptionsArray != null) ? exceptionsArray.size() : 0;
        // Shared helper whose pending-exception list the success callbacks remove handled ids
        // from.
        checkedListHelper = CheckedListHelper.getInstance();

        //Bottom view actions
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer itemId) {
                // While a presenter request is showing the progress view, taps are ignored so a
                // second pick or void cannot be sent for the same exception.
                if (isLoadingData) {
                    LOGH.d(TAG, "Rejecting action, because other process is still running");
                    return;
                }

                switch (itemId) {
                    case BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON:
                        // Picks the current exception first, then returns the
                        // OPEN_EXCEPTION_DELIVERY_LIST result and closes, leaving any later
                        // exceptions in the list untouched.
                        if (countExceptions > 0) {
                            doPickWithoutScan();
                        }

                        ExceptionsRequestPartActivity.launchSetResult(ExceptionsRequestPartActivity.this, ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST);
                        finish();
                        break;

                    case BottomView.NEXT_EXCEPTION_BUTTON:    //Continue exception
                        nextException();
                        break;

                    case BottomView.VOID_INITIAL:                //Void this process
                        startVoidException();
                        break;
                }
            }
        });

        // Loads the first exception; its data arrives later in nextExceptionSuccessfully.
        fillDataNextException();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the screen lifecycle to the presenter's scanner, resuming it here, pausing it
        // in onPause and destroying it in onDestroy.
        presenter.resumeScanHH();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pauseScanHH();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroyScanHH();
    }

    /**
     * Starts this screen for a result with the id list; the request code is the same constant that
     * launchSetResult uses as a success result code.
     */
    public static void launch(Activity activity, ArrayList<Integer> data) {
        Intent intent = new Intent(activity, ExceptionsRequestPartActivity.class);
        intent.putIntegerArrayListExtra(ExceptionsRequestPartActivity.EXCEPTION_ARRAY, data);
        activity.startActivityForResult(intent, ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST);
    }

    /**
     * Sets the given result code and passes back the intent this activity was started with as the
     * result data.
     */
    public static void launchSetResult(Activity activity, int resultCode) {
        activity.setResult(resultCode, activity.getIntent());
    }

    /**
     * Builds the three bottom buttons before any scan has validated. When validation is active,
     * each of the first two buttons is greyed out and disabled unless its server flag string
     * contains "x", which allows that action without a scan. The void button is always enabled.
     */
    private void initializeButtonForBottomView() {
        // Initializing button
        bottomView.clean();

        if (currentDeliveryException.isExceptionValidationActive()) {
            if (currentDeliveryException.getMobileMaterialExceptionBeginWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
                ImageView iv = bottomView.getBottomViewWithAction(BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
                // mutate() gives this view its own drawable state, so the grey filter does not
                // tint other views that load the same icon resource.
                iv.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                iv.setEnabled(false);
            }

            if (currentDeliveryException.getMobileMaterialExceptionPickWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_next_exception_anyway, BottomView.NEXT_EXCEPTION_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.NEXT_EXCEPTION_BUTTON);
                ImageView iv = bottomView.getBottomViewWithAction(BottomView.NEXT_EXCEPTION_BUTTON);
                iv.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                iv.setEnabled(false);
            }
        } else {
            // With validation off, no scan is needed, so both actions are enabled from the start.
            bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.NEXT_EXCEPTION_BUTTON);
        }

        bottomView.addBottomItemView(R.drawable.ic_void_initial, BottomView.VOID_INITIAL);
    }

    private void initializingLayoutComponents() {
        // The hand-held and non-hand-held presenters differ; the choice follows the preference
        // read in onCreate.
        if (isHandHeld) {
            new ExceptionsRequestPartPresenter(this, this); //Create presenter
        } else {
            new ExceptionsRequestPartPresenterWithoutHH(this, this); //Create presenter
        }

        // Initializing buttons bottom view
        bottomView = findViewById(R.id.bottomViewPickRequest);

        //Initializing view components
        ivPriority = findViewById(R.id.imageViewPriority);
        tvPartNumber = findViewById(R.id.textViewPartNumber);
        ((TextView) findViewById(R.id.textViewNameQuantity)).setText(R.string.std_qty);
        tvStdQuantity = findViewById(R.id.textViewQuantity);
        findViewById(R.id.linearLayoutQtyToDelivery).setVisibility(View.VISIBLE);
        tvQtyToDelivery = findViewById(R.id.textViewQtyToDelivery);
        tvFromLocation = findViewById(R.id.textViewFromLocation);
        tvLocationSequenceNumber = findViewById(R.id.textViewLocationSecuenceNumber);
        tvDescription = findViewById(R.id.textViewPartDescription);
        tvInstruction = findViewById(R.id.textViewGeneralInstruction);

        coordinatorLayoutEmptyView = findViewById(R.id.empty_view);
        linearLayoutEmptyView = findViewById(R.id.ll_empty_view);

        tvScan = findViewById(R.id.textView_scan);

        llPart = findViewById(R.id.linearLayoutPart);
        tvPartNumberScanned = findViewById(R.id.textViewPartNumberScaned);

        llLpnNumber = findViewById(R.id.linearLayoutLpnNumber);
        tvLpnNumberScaned = findViewById(R.id.textViewLpnNumberScaned);

        llLocation = findViewById(R.id.linearLayoutLocation);
        tvLocationScanned = findViewById(R.id.textViewLocationScaned);

        llLabelSerial = findViewById(R.id.linearLayoutLabelSerial);
        tvLabelSerialScanned = findViewById(R.id.textViewLabelSerialScaned);

        llLot = findViewById(R.id.linearLayoutLot);
        tvLotScanned = findViewById(R.id.textViewLotScanned);

        llVendor = findViewById(R.id.linearLayoutVendor);
        tvVendorScanned = findViewById(R.id.textViewVendorScanned);

        tvNotificationBulk = findViewById(R.id.textViewNotificationBulk);

        llQuantity = findViewById(R.id.linearLayoutQuantity);
        tvQuantityScanned = findViewById(R.id.textViewQuantityScanned);

        tvScanValidationType = findViewById(R.id.tvScanValidationType);
        tvLastScan = findViewById(R.id.tvLastScan);
    }

    /**
     * Resets per-exception scan state: it hides every scan row and clears the part, location and
     * label-serial results. nextExceptionSuccessfully then shows the rows the new sequence needs.
     */
    private void initializingVariables() {
        mScanSequence = null;

        llPart.setVisibility(View.GONE);
        llLocation.setVisibility(View.GONE);
        llLpnNumber.setVisibility(View.GONE);
        llLabelSerial.setVisibility(View.GONE);
        llLot.setVisibility(View.GONE);
        llVendor.setVisibility(View.GONE);
        llQuantity.setVisibility(View.GONE);

        bPart = false;
        bLocation = false;
        bLabelSerial = false;
    }

    /**
     * Request the data of the current exception from the presenter
     */
    private void fillDataNextException() {
        // Display loading while information is received
        showProgressBar(true);
        LOGH.d(TAG, "fillDataNextException() exceptionsArray.size()=" + exceptionsArray.size());
        LOGH.d(TAG, "fillDataNextException() countExceptions=" + countExceptions);
        // Index from the remaining count; with 3 ids, a count of 3, 2 and 1 selects indexes 0, 1
        // and 2.
        presenter.doNextException(this, exceptionsArray.get(exceptionsArray.size() - countExceptions));
    }

    //pick current exception without scan and load the next one
    private void nextException() {
        if (countExceptions > 0) {
            doPickWithoutScan();
        }

        countExceptions--;

        if (countExceptions > 0) {
            //Move to next exception
            fillDataNextException();
        } else {
            ExceptionsRequestPartActivity.launchSetResult(this, ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST);
            finish();
        }
    }

    /**
     * Request pick
     */
    private void doPickWithoutScan() {
        // Display loading while information is received
        showProgressBar(true);

        // The id is kept in currentId so the success callback does not depend on countExceptions,
        // which the caller decrements right after this request.
        currentId = exceptionsArray.get(exceptionsArray.size() - countExceptions);
        presenter.doPickWithoutScan(getApplicationContext(), exceptionsArray.get(exceptionsArray.size() - countExceptions));
    }

    /**
     * Void exception
     */
    private void doVoid() {
        // Display loading while information is received
        showProgressBar(true);

        currentId = exceptionsArray.get(exceptionsArray.size() - countExceptions);
        presenter.doVoidDelivery(getApplicationContext(), exceptionsArray.get(exceptionsArray.size() - countExceptions));
    }

    /**
     * Same pattern as nextException, except the current exception is voided instead of picked.
     */
    private void startVoidException() {
        if (countExceptions > 0) {
            doVoid();
        }

        countExceptions--;

        if (countExceptions > 0) {
            //Move to next exception
            fillDataNextException();
        } else {
            ExceptionsRequestPartActivity.launchSetResult(this, ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST);
            finish();
        }
    }

    @Override
    public void setPresenter(ExceptionsRequestPartContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * show information exception
     */
    @Override
    public void nextExceptionSuccessfully(DeliveryException deliveryException) {
        currentDeliveryException = deliveryException;

        LOGH.d(TAG, "nextExceptionSuccessfully=" + currentDeliveryException.toString());

        clearDatesScan();

        initializeButtonForBottomView();

        //Display data deliveryException into view
        ivPriority.setImageResource(DeliveryAdapter.changeImageForPriority(deliveryException.getStatusRequest()));
        tvPartNumber.setText(deliveryException.getPartNumber());
        // The R.string.text format resource turns the numeric quantities into display text.
        tvStdQuantity.setText(String.format(getString(R.string.text), deliveryException.getStdQty()));
        tvQtyToDelivery.setText(String.format(getString(R.string.text), deliveryException.getQtyToDeliver()));
        tvFromLocation.setText(deliveryException.getFromLocation());
        tvLocationSequenceNumber.setText(deliveryException.getLocationSequenceNumber());
        tvDescription.setText(deliveryException.getPartDescription());
        tvInstruction.setText(deliveryException.getGeneralInstruction());

        showProgressBar(false);

        mScanSequence = currentDeliveryException.getScanSequence();
        tvScanValidationType.setText(currentDeliveryException.isSmartValidation() ? R.string.mode_smart : R.string.mode_exact);

        if (currentDeliveryException.isExceptionValidationActive()) {
            // When none of part, location or label serial is required, there is nothing to
            // validate first, so the normal buttons are enabled at once.
            if ((mScanSequence.getPart() == null) && (mScanSequence.getLocation() == null) && (mScanSequence.getLabelSerialNumber() == null)) {
                enableNormalFlowButtons();
            }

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
            // With validation off, only non-FREE builds without a hand-held scanner show the
            // administrator message in the accent red; every other case shows a grey notice that
            // validations are disabled.
            if (!BuildConfig.FREE) {
                if (!isHandHeld) {
                    tvScan.setText(R.string.please_contact_your_administrator);
                    tvScan.setTextColor(getResources().getColor(R.color.red));
                    tvScan.setVisibility(View.VISIBLE);
                } else {
                    tvScan.setText(R.string.validations_are_disabled);
                    tvScan.setTextColor(Color.parseColor("#AAAAAA"));
                    tvScan.setVisibility(View.VISIBLE);
                }
            } else {
                tvScan.setText(R.string.validations_are_disabled);
                tvScan.setTextColor(Color.parseColor("#AAAAAA"));
                tvScan.setVisibility(View.VISIBLE);
            }
        }

        // Shows the bulk notice only for exceptions whose bulk flag is set.
        if (deliveryException.getBulkFlag()) {
            tvNotificationBulk.setVisibility(View.VISIBLE);
        } else {
            tvNotificationBulk.setVisibility(View.GONE);
        }
    }

    /**
     * Remove current exception from list
     */
    @Override
    public void pickWithoutScanSuccessfully() {
        // Show normal screen
        showProgressBar(false);

        // Drops the picked id from the shared pending list, so the caller's list no longer shows
        // it.
        checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(), currentId);
        Snackbar.make(coordinatorLayoutEmptyView, R.string.material_next_exception_successful, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

    @Override
    public void pickWithoutScanFailed(String message) {
        // Result 4 reports the failed request to the caller. It is set before failedToResponse
        // shows the message and finishes, because finish() hands over the result set by then.
        launchSetResult(ExceptionsRequestPartActivity.this, ConstantsHelper.OPEN_EXCEPTION_LIST);
        failedToResponse(message);
    }

    /**
     * Remove current exception from list
     */
    @Override
    public void voidDeliverySuccessfully() {
        // Show normal screen
        showProgressBar(false);

        checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(), currentId);
        Snackbar.make(coordinatorLayoutEmptyView, R.string.void_successful, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

    /**
     * Mirrors pickWithoutScanFailed: it sets the OPEN_EXCEPTION_LIST result before the message is
     * shown and the screen finishes.
     */
    @Override
    public void voidDeliveryFailed(String message) {
        launchSetResult(ExceptionsRequestPartActivity.this, ConstantsHelper.OPEN_EXCEPTION_LIST);
        failedToResponse(message);
    }

    @Override
    public void failedToResponse(String message) {
        showProgressBar(false);
        if (message.isEmpty()) {
            showToast(R.string.unexpected_error_happened);
        } else {
            showToast(message);
        }

        finish();
    }

    /**
     * Show/Hide progress bar empty window (Loading data)
     *
     * @param active Boolean value for show or hide
     */
    private void showProgressBar(boolean active) {
        isLoadingData = active;
        if (isLoadingData) {
            linearLayoutEmptyView.setVisibility(View.VISIBLE);
        } else {
            linearLayoutEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void scannedData(String data) {
        LOGH.d(LOG_TAG, "scannedData: " + data);
        tvLastScan.setText(getString(R.string.last_scan__, data));
        if (currentDeliveryException != null) {

            if (currentDeliveryException.isExceptionValidationActive()) {

                if (dialogFailedScan != null && dialogFailedScan.isShowing()) {
                    dialogFailedScan.dismiss();
                }

                // validate reports each recognised field through the matching callback; a valid
                // result marks the row with the OK icon and rechecks whether all required scans
                // now pass.
                currentDeliveryException.validate(data, new Delivery.ValidateListener() {

                    @Override
                    public void onPart(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "part: " + prefix + ", " + expected + ", " + valid);
                        tvPartNumberScanned.setText(scanned);
                        bPart = valid;
                        if (valid) {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLocation(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "onLocation: " + prefix + ", " + expected + ", " + valid);
                        tvLocationScanned.setText(scanned);
                        bLocation = valid;
                        if (valid) {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }


                    @Override
                    public void onQuantity(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "onQuantity: " + prefix + ", " + expected + ", " + valid);
                        tvQuantityScanned.setText(scanned);
                        bQuantity = valid;

                        if (valid) {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLotNumber(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "onLotNumber: " + prefix + ", " + expected + ", " + valid);
                        tvLotScanned.setText(scanned);
                        bLot = true;
                        if (valid) {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onLpnNumber(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "onLpnNumber: " + prefix + ", " + expected + ", " + valid);

                        bLpnNumber = true;
                        tvLpnNumberScaned.setText(scanned);
                        if (valid) {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onSerialNumber(String prefix, String expected, String scanned, boolean valid) {
                        LOGH.d(TAG, "onSerialNumber: " + prefix + ", " + expected + ", " + valid);

                        tvLabelSerialScanned.setText(scanned);
                        bLabelSerial = true;

                        if (valid) {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                        }
                    }

                    @Override
                    public void onNothing() {
                        // Nothing to do
                        LOGH.d(TAG, "onNothing");
                    }
                });
            }
        } else {
            Toast.makeText(this, "Please, wait a moment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Contract callbacks with no effect here; this screen checks scans itself in scannedData.
     */
    @Override
    @Deprecated
    public void scanValidateCorrect(String barcode, String message) {

    }

    @Override
    @Deprecated
    public void scanValidateIncorrect(String barcode, String message) {

    }

    /**
     * Success stays true unless a required part or location has not validated; the other fields
     * are not checked. For example, with part and location required, a valid part alone gives
     * false, and a later valid location gives true and enables the buttons. A null sequence counts
     * as success.
     */
    private void validateAllScans() {
        boolean success = true;

        if (mScanSequence != null) {

            if (mScanSequence.getPart() != null) {
                success = bPart;
            }

            if (success) {
                if (mScanSequence.getLocation() != null) {
                    success = bLocation;
                }
            }


        }


        if (success) {
            tvScan.setText(R.string.validated);
            tvScan.setTextColor(getResources().getColor(R.color.colorAccent));
            enableNormalFlowButtons();
        }
    }

    /**
     * Rebuilds the bottom bar with all three buttons enabled. The server flags still choose the
     * "anyway" icon when they contain "x", the same check initializeButtonForBottomView uses.
     */
    private void enableNormalFlowButtons() {
        // Initializing buttons
        bottomView.clean();

        if (currentDeliveryException.isExceptionValidationActive()) {
            if (currentDeliveryException.getMobileMaterialExceptionBeginWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
        }

        if (currentDeliveryException.isExceptionValidationActive()) {
            if (currentDeliveryException.getMobileMaterialExceptionPickWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_next_exception_anyway, BottomView.NEXT_EXCEPTION_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.NEXT_EXCEPTION_BUTTON);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.NEXT_EXCEPTION_BUTTON);
        }

        bottomView.addBottomItemView(R.drawable.ic_void_initial, BottomView.VOID_INITIAL);
    }

    /**
     * Runs for each new exception: it resets the scan flags and rows, restores the prompt text in
     * red, and clears every scanned value and its check icon.
     */
    private void clearDatesScan() {
        initializingVariables();

        // Non-FREE builds without a hand-held scanner are asked to contact their administrator
        // instead of being prompted to scan.
        if (!BuildConfig.FREE) {
            if (!isHandHeld) {
                tvScan.setText(R.string.please_contact_your_administrator);
            } else {
                tvScan.setText(getResources().getString(R.string.please_scan));
            }
        } else {
            tvScan.setText(getResources().getString(R.string.please_scan));
        }
        tvScan.setTextColor(getResources().getColor(R.color.red));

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
            bottomView.clean();
            initializeButtonForBottomView();
        }
    }

    private boolean firstScan = true;

    /**
     * Shows a blocking dialog with the scanned and expected values. OK only closes it; the other
     * button picks the current exception without a scan and moves on, the same as the
     * next-exception button.
     */
    private void showDialogFailedScan(String expected, String scanned) {
        dialogFailedScan = new MaterialDialog.Builder(this)
                .content(String.format(getString(R.string.the_scanned_part_is_incorrect_please_scan_the_correct_part), scanned, expected))
                .cancelable(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.pick_without_scan)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        nextException();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
