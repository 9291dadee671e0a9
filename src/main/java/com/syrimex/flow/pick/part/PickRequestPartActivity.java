/*
 * Walks a picker through a list of delivery ids one at a time. For each one it asks the presenter
 * for the delivery, shows its part, quantity, locations and the scan rows its scan sequence asks
 * for, checks each barcode against it, and posts the pick. Barcodes arrive either through
 * scannedData from the scanner contract, or as keystrokes into a hidden text field that are
 * gathered until input pauses. countDelivery counts the deliveries left and also selects the
 * current one as deliveryIds.size() - countDelivery, so loads, posts and exceptions all work on
 * the same id until nextPickDelivery lowers it. showProgressBar(true) marks a request as running,
 * and bottom-bar taps are ignored until it is cleared. After the last delivery the user can begin
 * delivery, optionally with a mag rack kept in the shared AssetHelper, and the activity closes
 * with a result code telling the caller which list to open.
 */
package com.syrimex.flow.pick.part;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.BuildConfig;
import com.syrimex.flow.R;
import com.syrimex.flow.exception.condition.ExceptionSelectionActivity;
import com.syrimex.flow.instrumentation.AssetHelper;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.model.ScanSequence;
import com.syrimex.flow.pick.part.Asset.AssetActivity;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.adapter.PickAdapter;
import com.syrimex.flow.ui.custom.BottomView;

import java.util.ArrayList;

public class PickRequestPartActivity extends BaseActivity implements PickRequestPartContract.View, ScannerHHContract.View {

    /**
     * Intent extra key for the list of delivery ids. launch and launchStartResult write it, and
     * onCreate reads it back.
     */
    public static final String KEY_BUNDLE_EXTRA_DELIVERY = "deliveryIds[]";
    private static final String TAG = PickRequestPartActivity.class.getSimpleName();

    private LinearLayout llLocation;
    private LinearLayout llLot;
    private LinearLayout llPart;
    private LinearLayout llMagRack;
    private LinearLayout llLabelSerial;
    private LinearLayout llVendor;
    private LinearLayout llQuantity;
    private LinearLayout llLpnNumber;

    private ImageView ivPriority;
    private TextView tvPartNumber;
    private TextView tvQuantity;
    private TextView tvLocationSecuenceNumber;
    private TextView tvFromLocation;
    private TextView tvDescription;
    private TextView tvInstruction;
    private TextView tvScan;
    private TextView tvMagRackAssigned;
    private TextView tvLpnNumberScaned;
    private TextView tvPartNumberScanned;
    private TextView tvLocationScanned;
    private TextView tvLabelSerialScanned;
    private TextView tvLotScanned;
    private TextView tvVendorScanned;
    private TextView tvQuantityScanned;
    private TextView tvNotificationBulk;
    private BottomView bottomView;
    private LinearLayout llEmptyView;
    private CoordinatorLayout clEmptyView;
    /**
     * True while showProgressBar(true) is in effect. The bottom-bar listener and
     * functionPressButtonNextPick check it, so a second tap cannot start a request while one is
     * still running.
     */
    private boolean isLoadingData = false;

    /**
     * Set by addDeliveryData. It stays null until the first delivery has loaded, and scannedData
     * shows a wait message while it is null.
     */
    private Delivery currentDelivery = null;
    private ArrayList<Integer> deliveryIds = new ArrayList<>();
    /**
     * Number of deliveries not yet finished. It starts at deliveryIds.size(), so the expression
     * deliveryIds.size() - countDelivery gives index 0 first. With three ids, the indexes are 0, 1
     * and 2 as the count goes from 3 down to 1. At 0 the pick phase ends.
     */
    private int countDelivery;
    private PickRequestPartContract.Presenter presenter;
    MaterialDialog dialog;
    private MaterialDialog dialogFailedScan;

    private AssetHelper assetHelper;

    /**
     * Scan steps required by the current delivery. addDeliveryData uses it to choose which scan
     * rows to show, and validateAllScans uses it to decide which scans must be valid.
     */
    private ScanSequence scanSequence;

    /**
     * Shared list helper holding the pending material picks. Entries are removed from it by
     * delivery id once a pick succeeds or an exception replaces it.
     */
    private CheckedListHelper instance;
    /**
     * Id of the delivery that was last posted or sent to the exception screen. Callbacks that
     * arrive later use it to remove the right entry from the pending list.
     */
    private int currentDeliveryId;

    /**
     * Focused, keyboard-less field that receives barcode characters typed in as key events.
     */
    private EditText etHideEntryTextForScan;
    private AppCompatTextView tvScanValidationType;
    private AppCompatTextView tvLastScan;
    /**
     * Set when the user begins delivery without finishing the remaining picks. On a successful
     * post it sends the flow to the mag rack check instead of the next pick. Failure handlers
     * reset it.
     */
    private boolean beginDeliveryAniwayButtonPresset;
    /**
     * Per-field results of the last scan. The scan callbacks set them, and initializingVariables
     * resets all of them except the LPN flag. validateAllScans reads only the part and location
     * flags.
     */
    private Boolean bLpnNumber;
    private Boolean bPart;
    private Boolean bLocation;
    private Boolean bLabelSerial;
    private Boolean bLot;
    private Boolean bVendor;
    private Boolean bQuantity;
    /**
     * Read from preferences in onCreate. It decides which presenter class is created and which
     * prompt tvScan shows in non-FREE builds.
     */
    private Boolean isHandHeld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_request_part);
        setTitleAndIconFromResource(R.string.title_activity_pick_request_part, R.drawable.ic_arrow_back_black_24dp);
        toolbarPrimaryIcon.setOnClickListener(view -> finish());

        assetHelper = AssetHelper.getInstance();
        // Must be read before initializingLayoutComponents, because that method picks the
        // presenter class from this value.
        isHandHeld = PreferencesHelper.getBoolean("handHeld", this);
        // Views have to be looked up before initializingVariables changes their visibility. The
        // presenter must also exist before createScanHH is called.
        initializingLayoutComponents();
        initializingVariables();
        presenter.createScanHH(this);
        // The progress flag stays set until the first delivery has loaded, so bottom-bar taps made
        // during loading are ignored.
        showProgressBar(true);

        etHideEntryTextForScan = findViewById(R.id.etHideEntryTextForScan);
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL); //disable such that the keyboard is not shown
        etHideEntryTextForScan.requestFocus();
        // Collects a barcode typed in as keystrokes. Each new character restarts a 100 ms timer,
        // and the barcode is passed on only once no new character arrives within that time.
        etHideEntryTextForScan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String incomingKey = s.toString();
                // Clearing the field below fires this callback again with empty text. This early
                // return stops that second call from restarting the timer or adding to the
                // barcode.
                if (incomingKey.isEmpty()) return;
                LOGH.d(TAG, "Key entry: " + incomingKey);
                // The field is emptied after every change, so s holds only the newly typed
                // characters. Appending them builds up the full barcode across calls.
                barcodeRead += incomingKey;
                // Cancels the timer set by the previous character, so only the last character's
                // timer can fire.
                if (handlerToFinishScan != null) {
                    handlerToFinishScan.removeCallbacks(runnableFinishScan);
                    handlerToFinishScan = null;
                }

                // the barcode is complete once no new character arrives within the delay
                handlerToFinishScan = new Handler();
                handlerToFinishScan.postDelayed(runnableFinishScan, MAX_TIME_PER_CHARACTER);
                // clean the edit text
                etHideEntryTextForScan.setText("");
            }
        });

        // Any ids passed by launch or launchStartResult. The order of this list is the order in
        // which deliveries are picked.
        deliveryIds = getIntent().getExtras().getIntegerArrayList(KEY_BUNDLE_EXTRA_DELIVERY);

        instance = CheckedListHelper.getInstance();

        // A missing list counts as zero deliveries to pick.
        countDelivery = deliveryIds != null ? deliveryIds.size() : 0;

        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer id) {
                // way to handle double click
                if (isLoadingData) {
                    // A request is still running, so the tap is dropped.
                    LOGH.d(TAG, "Rejecting action, because other process is still running");
                    return;
                }
                switch (id) {
                    // Returns OPEN_PICK_LIST as the result so the caller reopens the pick list.
                    case BottomView.CANCEL_BUTTON:
                        launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_PICK_LIST);
                        finish();
                        break;
                    // Posts the current pick with the begin-anyway flag set. On success this leads
                    // to the mag rack check instead of the next pick.
                    case BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON:
                        beginDeliveryWithoutScan();
                        break;
                    case BottomView.PICK_ANYWAY_BUTTON:
                        functionPressButtonNextPick();
                        break;
                    case BottomView.EXCEPTION_BUTTON:
                        // Stores the id first so that, when the exception screen returns
                        // RESULT_OK, onActivityResult removes that same delivery from the pending
                        // list.
                        currentDeliveryId = deliveryIds.get(deliveryIds.size() - countDelivery);
                        ExceptionSelectionActivity.launchForResult(PickRequestPartActivity.this, ConstantsHelper.EXCEPTION_CONDITION, deliveryIds.get(deliveryIds.size() - countDelivery), false, -1, false, false, null);
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts loading the first delivery, at index 0.
        fillData();
    }

    /**
     * Does nothing when no deliveries remain. Otherwise it marks the begin-anyway path and posts
     * the current pick.
     */
    private void beginDeliveryWithoutScan() {
        if (countDelivery > 0) {
            beginDeliveryAniwayButtonPresset = true;
            doPostMaterialPick();
        }
    }

    /**
     * Final dialog used when the user may scan mag racks. If a rack code is stored in AssetHelper,
     * the code is shown and the select button is hidden. If not, the title shows "not assigned"
     * and the select button opens AssetActivity. Begin delivery runs toCheckAssociatedWithMagRack,
     * and cancel returns OPEN_PICK_LIST. The dialog cannot be dismissed by back or an outside tap,
     * so one of the two buttons is required.
     */
    private void showDialogWhenFinishPickWithMagRack() {
        dialog = new MaterialDialog.Builder(clEmptyView.getContext())
                .customView(R.layout.dialog_mag_rack, true)
                .positiveText(R.string.begin_delivery)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_PICK_LIST);
                    finish();
                })
                .cancelable(false)
                .onPositive((dialog, which) -> toCheckAssociatedWithMagRack())
                .build();


        // These views come from the custom layout passed to customView.
        TextView textViewFirstContent = (TextView) dialog.findViewById(R.id.textViewFirstContent);
        TextView textViewTitleRackId = (TextView) dialog.findViewById(R.id.textViewTitleRackId);
        TextView textViewRackId = (TextView) dialog.findViewById(R.id.textViewRackId);
        TextView textViewSecondContent = (TextView) dialog.findViewById(R.id.textViewSecondContent);
        ImageView buttonSelectMagRack = (ImageView) dialog.findViewById(R.id.buttonSelectMagRack);

        textViewFirstContent.setText(R.string.pick_finalice);

        if (assetHelper.getMaterialPickRackAssigned() != null) {
            textViewTitleRackId.setText(String.format(getResources().getString(R.string.rack_assigned), ""));
            textViewRackId.setVisibility(View.VISIBLE);
            textViewRackId.setText(assetHelper.getMaterialPickRackAssigned());
            buttonSelectMagRack.setVisibility(View.GONE);
        } else {
            textViewTitleRackId.setText(String.format(getResources().getString(R.string.rack_assigned), getResources().getString(R.string.not_assigned)));
            textViewRackId.setVisibility(View.GONE);
            buttonSelectMagRack.setVisibility(View.VISIBLE);
        }
        textViewSecondContent.setText(R.string.associated_to_the_assigned_rack);

        // Dismisses this dialog while the rack picker is open. onActivityResult builds the dialog
        // again when it receives a MAG_RACK_LIST result with RESULT_OK.
        buttonSelectMagRack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssetActivity.launchStartResult(PickRequestPartActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Final dialog used when mag rack scanning is not allowed. Begin delivery returns
     * OPEN_DELIVERY_LIST and cancel returns OPEN_PICK_LIST, and either choice closes the activity.
     */
    private void showDialogWhenFinishPickRequest() {
        new MaterialDialog.Builder(clEmptyView.getContext())
                .content(R.string.pick_finalice)
                .positiveText(R.string.begin_delivery)
                .negativeText(R.string.cancel)
                .onNegative((dialog, which) -> {
                    launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_PICK_LIST);
                    finish();
                })
                .cancelable(false)
                .onPositive((dialog, which) -> {
                    launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_DELIVERY_LIST);
                    finish();
                }).show();
    }

    /**
     * Resumes the hand-held scanner together with the activity. onPause pauses it the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        presenter.resumeScanHH();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pauseScanHH();
    }

    /**
     * Resets the scan rows and releases the scanner created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        clearDatesScan();
        presenter.destroyScanHH();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, including cancel, are ignored and leave the screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ConstantsHelper.EXCEPTION_CONDITION:
                    // A notification-only exception leaves the delivery in place and only confirms
                    // it. Any other exception takes the delivery out of the pending list and moves
                    // on to the next one.
                    if (data.getBooleanExtra("boolNotificationOnly", false)) {
                        showMessageOnSnackBarShortWithoutAction(clEmptyView,
                                getString(R.string.notification_successfully));
                    } else {
                        instance.removeElement(instance.getListMaterialPickPending(), currentDeliveryId);
                        nextPickDelivery();
                    }
                    break;
                // Returning from the rack picker shows the final rack dialog again, which shows
                // the rack code if one is now stored.
                case ConstantsHelper.MAG_RACK_LIST:
                    showDialogWhenFinishPickWithMagRack();
                    break;
            }
        }
    }

    /**
     * Starts the activity without asking for a result. The ids are passed under
     * KEY_BUNDLE_EXTRA_DELIVERY.
     */
    public static void launch(@NonNull Context context, @NonNull ArrayList<Integer> deliveryIds) {
        Intent intent = new Intent(context, PickRequestPartActivity.class);
        intent.putIntegerArrayListExtra(KEY_BUNDLE_EXTRA_DELIVERY, deliveryIds);
        context.startActivity(intent);
    }

    /**
     * Starts the activity for a result using request code OPEN_DELIVERY_LIST. The result code set
     * through launchResult tells the caller which list to open next.
     */
    public static void launchStartResult(@NonNull Activity from, @NonNull ArrayList<Integer> deliveryIds) {
        LOGH.d(TAG, "launchStartResult() " + deliveryIds.size() + " items");
        Intent intent = new Intent(from, PickRequestPartActivity.class);
        intent.putIntegerArrayListExtra(KEY_BUNDLE_EXTRA_DELIVERY, deliveryIds);
        from.startActivityForResult(intent, ConstantsHelper.OPEN_DELIVERY_LIST);
    }

    /**
     * Uses the given constant as the result code and returns the activity's own intent as the
     * data.
     */
    public static void launchResult(@NonNull Activity from, int RESULT_CODE) {
        from.setResult(RESULT_CODE, from.getIntent());
    }

    /**
     * Reports a plain cancel with no data.
     */
    public static void launchResult(@NonNull Activity from) {
        from.setResult(RESULT_CANCELED);
    }

    /**
     * initialize button
     */
    private void initializeButtonForBottomView() {
        // Rebuilds the bar as begin, pick, exception and cancel. With validation active, a button
        // whose flag string lacks "x" is added greyed and disabled until validateAllScans enables
        // it. With validation off, both buttons are enabled. This method reads currentDelivery, so
        // it must run only after a delivery has loaded.
        bottomView.clean();

        // begin button
        if (currentDelivery.getMaterialPickValidationActive()) {
            // The begin-without-scan flag: if it contains "x", begin is allowed before scanning.
            if (currentDelivery.getMobileMaterialBeginWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
                ImageView iv = bottomView.getBottomViewWithAction(BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
                iv.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                iv.setEnabled(false);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
        }

        //nextPick button
        if (currentDelivery.getMaterialPickValidationActive()) {
            // The pick-without-scan flag. The same check is used in the scan callbacks to decide
            // whether to offer the failed-scan dialog.
            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_pick_anyway_button, BottomView.PICK_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_pick_anyway_button, BottomView.PICK_ANYWAY_BUTTON);
                ImageView iv = bottomView.getBottomViewWithAction(BottomView.PICK_ANYWAY_BUTTON);
                iv.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                iv.setEnabled(false);
            }
        } else {
            // With validation off, picking needs no scan, so the plain pick icon is used.
            bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.PICK_ANYWAY_BUTTON);
        }

        //exception button
        bottomView.addBottomItemView(R.drawable.ic_exception_button, BottomView.EXCEPTION_BUTTON);
        //cancel button
        bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);
    }

    /**
     * initializing layout components
     */
    public void initializingLayoutComponents() {
        // the presenter attaches itself to this view
        if (isHandHeld) {
            // The new presenter object is not stored here. The presenter field is set only through
            // setPresenter.
            new PickRequestPartPresenter(this, this);
        } else {
            new PickRequestPartPresenterWithoutHH(this, this);
        }

        // The views are looked up once. Every later method assumes they are non-null.
        bottomView = findViewById(R.id.bottomViewPickRequest);
        ivPriority = findViewById(R.id.imageViewPriority);
        tvPartNumber = findViewById(R.id.textViewPartNumber);
        tvQuantity = findViewById(R.id.textViewQuantity);
        tvLocationSecuenceNumber = findViewById(R.id.textViewLocationSecuenceNumber);
        tvFromLocation = findViewById(R.id.textViewFromLocation);
        tvDescription = findViewById(R.id.textViewPartDescription);
        tvInstruction = findViewById(R.id.textViewGeneralInstruction);

        llMagRack = findViewById(R.id.linearLayoutMagRack);
        tvMagRackAssigned = findViewById(R.id.textViewMagRackAssigned);
        clEmptyView = findViewById(R.id.empty_view);
        llEmptyView = findViewById(R.id.ll_empty_view);
        tvLpnNumberScaned = findViewById(R.id.textViewLpnNumberScaned);
        llLpnNumber = findViewById(R.id.linearLayoutLpnNumber);
        tvScan = findViewById(R.id.textView_scan);
        llPart = findViewById(R.id.linearLayoutPart);
        tvPartNumberScanned = findViewById(R.id.textViewPartNumberScaned);
        llLocation = findViewById(R.id.linearLayoutLocation);
        tvLocationScanned = findViewById(R.id.textViewLocationScaned);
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
        tvNotificationBulk = findViewById(R.id.textViewNotificationBulk);
    }

    /**
     * initializing values to variables
     */
    private void initializingVariables() {
        // Clears the sequence until addDeliveryData installs the new delivery's sequence.
        scanSequence = null;

        // Shows the rack row only when mag rack scanning is allowed. Otherwise its visibility is
        // left as the layout set it.
        if (AssetHelper.isUserAllowedToScanMagRack()) {
            llMagRack.setVisibility(View.VISIBLE);
        }

        // Hides every scan row. addDeliveryData shows again the rows that the current sequence
        // requires.
        llPart.setVisibility(View.GONE);
        llLocation.setVisibility(View.GONE);
        llLpnNumber.setVisibility(View.GONE);
        llLabelSerial.setVisibility(View.GONE);
        llLot.setVisibility(View.GONE);
        llVendor.setVisibility(View.GONE);
        llQuantity.setVisibility(View.GONE);
        // Marks the scans of the new delivery as not yet valid. bLpnNumber is not reset here.
        bPart = false;
        bLocation = false;
        bLabelSerial = false;
        bLot = false;
        bVendor = false;
        bQuantity = false;
    }

    private void functionPressButtonNextPick() {
        // Same guard as beginDeliveryWithoutScan. This method is also reached from auto-complete
        // and from the failed-scan dialog, not only from the button, so like the button it does
        // nothing while a request is still running.
        if (countDelivery > 0 && !isLoadingData) {
            doPostMaterialPick();
        }
    }

    /**
     * when the delivery id completed pick
     */
    public void nextPickDelivery() {
        // Called after a successful pick (after a delay) and after a non-notification exception.
        // It lowers the remaining count, then either loads the next delivery or shows the final
        // dialog.
        LOGH.d(TAG, "nextPickDelivery()");
        countDelivery--;
        // With 3 ids, the count goes 3 → 2 and fillData loads index 1. When the count reaches 0,
        // no further load is made.
        if (countDelivery > 0) {
            fillData();
        } else {
            // Which final dialog appears depends only on whether the user may scan mag racks.
            if (AssetHelper.isUserAllowedToScanMagRack()) {
                showDialogWhenFinishPickWithMagRack();
            } else {
                showDialogWhenFinishPickRequest();
            }
        }
    }

    /**
     * initialize all dates to fill components on the screen
     */
    public void fillData() {
        LOGH.d(TAG, "fillData()");
        showProgressBar(true);
        // Requests the delivery at the current index. addDeliveryData fills the screen once it
        // receives the delivery.
        presenter.doRequestGetMaterialPick(getApplicationContext(), deliveryIds.get(deliveryIds.size() - countDelivery));
    }


    public void doPostMaterialPick() {
        LOGH.d(TAG, "doPostMaterialPick()");
        showProgressBar(true);
        // Stores the id before posting, so materialPickSuccessfully removes the delivery that was
        // actually posted.
        currentDeliveryId = deliveryIds.get(deliveryIds.size() - countDelivery);
        presenter.doPostMaterialPick(getApplicationContext(), deliveryIds.get(deliveryIds.size() - countDelivery));
    }

    @Override
    public void setPresenter(PickRequestPartContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Always reports the view as active.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void showEmptyData() {
        showProgressBar(false);
        showToast(R.string.nothing_to_display);
    }

    @Override
    public void showUnexpectedError() {
        showProgressBar(false);
        showToast(R.string.unexpected_error_happened);
    }

    /**
     * Shows a newly loaded delivery. The scan state is reset first so that results from the
     * previous delivery do not carry over. currentDelivery must be assigned before
     * initializeButtonForBottomView runs, because that method reads its flags.
     */
    @Override
    public void addDeliveryData(Delivery delivery) {
        LOGH.d(TAG, "addDeliveryData(): " + delivery.toString());
        clearDatesScan();

        currentDelivery = delivery;

        initializeButtonForBottomView();
        //priority
        ivPriority.setImageResource(PickAdapter.changeImageForPriority(delivery.getStatusRequest()));
        //part number
        tvPartNumber.setText(delivery.getPartNumber());
        //quantity
        tvQuantity.setText(delivery.getQuantity().toString());
        //location
        tvLocationSecuenceNumber.setText(delivery.getLocationSequenceNumber());
        //from location
        tvFromLocation.setText(delivery.getFromLocation());
        //description
        tvDescription.setText(delivery.getPartDescription());
        //general instruction
        tvInstruction.setText(delivery.getGeneralInstruction());

        // Clears the loading flag, so bottom-bar taps work again for this delivery.
        showProgressBar(false);

        scanSequence = delivery.getScanSequence();
        // Shows whether the delivery is validated in exact or smart mode.
        if (!currentDelivery.isSmartValidation())
            tvScanValidationType.setText(R.string.mode_exact);
        else
            tvScanValidationType.setText(R.string.mode_smart);

        // A label is visible only for bulk deliveries.
        if (delivery.getBulkFlag()) {
            tvNotificationBulk.setVisibility(View.VISIBLE);
        } else {
            tvNotificationBulk.setVisibility(View.GONE);
        }

        // Shows the rack kept from an earlier assignment. The text is left unchanged when no rack
        // is stored.
        if (assetHelper.getMaterialPickRackAssigned() != null) {
            tvMagRackAssigned.setText(assetHelper.getMaterialPickRackAssigned());
        }

        if (delivery.getMaterialPickValidationActive()) {
            LOGH.d(TAG, "MaterialPickValidationActive is ACTIVE");
            // Non-FREE builds without a hand-held scanner show the contact-administrator prompt
            // instead of asking for a scan.
            if(!BuildConfig.FREE) {
                if (!isHandHeld) {
                    tvScan.setText(R.string.please_contact_your_administrator);
                } else {
                    tvScan.setText(getResources().getString(R.string.please_scan));
                }
            }else {
                tvScan.setText(getResources().getString(R.string.please_scan));
            }
            // Each scan row is visible exactly when the sequence has an entry for it. The LPN row
            // is not handled here, so it stays hidden.
            if (scanSequence.getPart() != null) {
                llPart.setVisibility(View.VISIBLE);
            } else {
                llPart.setVisibility(View.GONE);
            }

            if (scanSequence.getLocation() != null) {
                llLocation.setVisibility(View.VISIBLE);
            } else {
                llLocation.setVisibility(View.GONE);
            }

            if (scanSequence.getLabelSerialNumber() != null) {
                llLabelSerial.setVisibility(View.VISIBLE);
            } else {
                llLabelSerial.setVisibility(View.GONE);
            }

            if (scanSequence.getLotNumber() != null) {
                llLot.setVisibility(View.VISIBLE);
            } else {
                llLot.setVisibility(View.GONE);
            }

            if (scanSequence.getSupplierCode() != null) {
                llVendor.setVisibility(View.VISIBLE);
            } else {
                llVendor.setVisibility(View.GONE);
            }

            if (scanSequence.getQuantity() != null) {
                llQuantity.setVisibility(View.VISIBLE);
            } else {
                llQuantity.setVisibility(View.GONE);
            }

        } else {
            LOGH.d(TAG, "MaterialPickValidationActive is NOT ACTIVE");
            // With validation off, the prompt explains that no scan is needed. It is grey, or red
            // when the non-FREE build has no hand-held scanner.
            if(!BuildConfig.FREE) {
                if (!isHandHeld) {
                    tvScan.setText(R.string.please_contact_your_administrator);
                    tvScan.setTextColor(getResources().getColor(R.color.red));
                    tvScan.setVisibility(View.VISIBLE);
                } else {
                    tvScan.setText(R.string.validations_are_disabled);
                    tvScan.setTextColor(Color.parseColor("#AAAAAA"));
                    tvScan.setVisibility(View.VISIBLE);
                }
            }else {
                tvScan.setText(R.string.validations_are_disabled);
                tvScan.setTextColor(Color.parseColor("#AAAAAA"));
                tvScan.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * if material pick is successfully
     */
    @Override
    public void materialPickSuccessfully() {
        // Takes the posted delivery out of the pending list before deciding where to go next.
        instance.removeElement(instance.getListMaterialPickPending(), currentDeliveryId);
        // On the begin-anyway path, the remaining deliveries are skipped and the flow goes
        // straight to the rack step.
        if (beginDeliveryAniwayButtonPresset) {
            toCheckAssociatedWithMagRack();
        } else {
            showToast(getString(R.string.material_pick_sucessful));
            // The progress flag stays set during the 1800 ms delay, so taps are ignored until the
            // next delivery starts loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(false);
                    nextPickDelivery();
                }
            }, 1800);
        }
    }

    /**
     * if there is MagRacks associated
     */
    private void toCheckAssociatedWithMagRack() {
        // Blocks the bottom bar while the rack delivery is sent.
        showProgressBar(true);

        // With a stored rack, the deliveries are sent with the rack's id, and the outcome is
        // handled by deliveryWithMagRackSucessfull or failedToDeliveryWithMagRackResponse. Without
        // a rack, the activity returns OPEN_DELIVERY_LIST and closes at once.
        if (assetHelper.getMaterialPickRackAssigned() != null) {
            presenter.sendDeliveriesWithMagRack(getBaseContext(), assetHelper.getMaterialPickRackAssignedId());
        } else {
            launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_DELIVERY_LIST);
            finish();
        }
    }

    /**
     * if material pick is failed
     *
     * @param errorMessage error
     */
    @Override
    public void materialPickFailed(String errorMessage) {
        // Unblocks the bar so the user can retry or take another action.
        showProgressBar(false);
        // A failed begin-anyway post leaves the next pick a normal one.
        beginDeliveryAniwayButtonPresset = false;
        // An empty message is replaced by the generic unexpected-error toast.
        if (!errorMessage.isEmpty()) {
            showToast(errorMessage);
        } else {
            showUnexpectedError();
        }
    }

    /**
     * when succesfully verifying code information
     *
     * @param codeMagRack code
     */
    @Override
    public void showMagRackAssigned(String codeMagRack, String idMagRack) {
        // Stores both the rack code and its id in the shared AssetHelper.
        // toCheckAssociatedWithMagRack uses the id, and the dialogs and addDeliveryData use the
        // code.
        assetHelper.setMaterialPickRackAssigned(codeMagRack);
        assetHelper.setMaterialPickRackAssignedId(idMagRack);
        tvMagRackAssigned.setText(codeMagRack);
    }

    @Override
    public void failedToResponse(String message) {
        showProgressBar(false);
        showToast(message);
    }

    /**
     * After a successful rack delivery, the shared asset state is released, the caller is told to
     * open the delivery list, and the activity closes.
     */
    @Override
    public void deliveryWithMagRackSucessfull() {
        assetHelper.freeMemory();
        launchResult(PickRequestPartActivity.this, ConstantsHelper.OPEN_DELIVERY_LIST);
        finish();
    }

    /**
     * Because the flag is cleared before the retry, at most one silent retry happens for each
     * begin-anyway attempt.
     */
    @Override
    public void failedToDeliveryWithMagRackResponse(String message) {
        // With begin-anyway set, a failed rack delivery calls the rack check once more with no
        // dialog. Otherwise, or when that fails too, the user sees the error and the rack dialog.
        if (beginDeliveryAniwayButtonPresset) {
            beginDeliveryAniwayButtonPresset = false;
            toCheckAssociatedWithMagRack();
        } else {
            showToast(message);
            showToast(getResources().getString(R.string.please_try_again_now));
            showDialogWhenFinishPickWithMagRack();
        }
    }

    /**
     * Sets the loading flag together with the overlay, so the visible spinner and the tap guard
     * cannot get out of step. The overlay is made invisible rather than gone, so it keeps its
     * space in the layout.
     */
    private void showProgressBar(Boolean progressBar) {
        isLoadingData = progressBar;

        if (progressBar) {
            llEmptyView.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @Deprecated
    public void scanValidateCorrect(String title, String message) {
    }

    @Override
    @Deprecated
    public void scanValidateIncorrect(String title, String message) {
    }

    /**
     * Longest pause allowed between characters of one barcode, in milliseconds. A longer pause
     * ends the barcode.
     */
    private static long MAX_TIME_PER_CHARACTER = 100L;
    /**
     * Timer for the barcode being typed. afterTextChanged replaces it on every character.
     */
    private Handler handlerToFinishScan;
    /**
     * Runs when typing pauses. It hands the collected barcode to scannedData on the UI thread and
     * then starts a new barcode.
     */
    private final Runnable runnableFinishScan = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    // A single character is treated as noise and dropped. For example, "A" is
                    // ignored, while "AB" is passed on.
                    if (barcodeRead.length() > 1) {
                        LOGH.d(TAG, "Runnable read: " + barcodeRead);
                        scannedData(barcodeRead);
                    }
                    // Cleared whether or not the text was passed on, so the next barcode starts
                    // empty.
                    barcodeRead = "";
                }
            });
        }
    };

    /**
     * Characters gathered so far for the barcode being typed.
     */
    private String barcodeRead = "";

    /**
     * Handles one full barcode, whether it came from the keystroke field or from the scanner
     * contract. The last scan is always shown. Validation runs only when a delivery has loaded and
     * its validation is active.
     */
    @Override
    public void scannedData(String data) {
        LOGH.d(TAG, "scannedData(): " + data);
        tvLastScan.setText(getString(R.string.last_scan__, data));
        if (currentDelivery != null) {
            if (currentDelivery.getMaterialPickValidationActive()) {
                // well, let's just dismiss the failed scan. so the user can scan again.
                if (dialogFailedScan != null && dialogFailedScan.isShowing()) {
                    dialogFailedScan.dismiss();
                }
                // The delivery matches the barcode against its own fields and reports the result
                // through the listener methods below. Each method shows the scanned value with an
                // ok or failed icon. A valid result may complete validation. An invalid one opens
                // the failed-scan dialog only when picking without a scan is allowed, since that
                // dialog offers it.
                currentDelivery.validate(data, new Delivery.ValidateListener() {
                    @Override
                    public void onPart(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "part: " + code + ", " + currentValue + ", " + isValid);
                        tvPartNumberScanned.setText(valueScanned);
                        // Only the part and location flags take their value from isValid.
                        // validateAllScans reads these two flags.
                        bPart = isValid;
                        if (isValid) {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x")) {
                                showDialogFailedScan(getString(R.string.part), valueScanned);
                            }
                        }
                    }

                    @Override
                    public void onLocation(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "onLocation: " + code + ", " + currentValue + ", " + isValid);
                        tvLocationScanned.setText(valueScanned);
                        bLocation = isValid;
                        if (isValid) {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x")) {
                                showDialogFailedScan(getString(R.string.location), valueScanned);
                            }
                        }
                    }

                    @Override
                    public void onQuantity(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "onQuantity: " + code + ", " + currentValue + ", " + isValid);
                        tvQuantityScanned.setText(valueScanned);
                        bQuantity = isValid;
                        if (isValid) {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x")) {
                                showDialogFailedScan(getString(R.string.quantity), valueScanned);
                            }
                        }
                    }

                    @Override
                    public void onLotNumber(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "onLotNumber: " + code + ", " + currentValue + ", " + isValid);
                        tvLotScanned.setText(valueScanned);
                        // This flag is set to true even when the lot value is invalid.
                        bLot = true;
                        if (isValid) {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x"))
                                showDialogFailedScan(getString(R.string.lot), valueScanned);
                        }
                    }

                    @Override
                    public void onLpnNumber(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "onLpnNumber: " + code + ", " + currentValue + ", " + isValid);
                        bLpnNumber = true;
                        tvLpnNumberScaned.setText(valueScanned);
                        if (isValid) {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x"))
                                showDialogFailedScan(getString(R.string.scan_label_serial_lpn), valueScanned);
                        }
                    }

                    @Override
                    public void onSerialNumber(String code, String currentValue, String valueScanned, boolean isValid) {
                        LOGH.d(TAG, "onSerialNumber: " + code + ", " + currentValue + ", " + isValid);
                        tvLabelSerialScanned.setText(valueScanned);
                        bLabelSerial = true;
                        if (isValid) {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_ok, 0);
                            validateAllScans();
                        } else {
                            tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verify_failed, 0);
                            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x"))
                                showDialogFailedScan(getString(R.string.label_serial), valueScanned);
                        }
                    }

                    // The barcode matched no field. When picking without a scan is allowed, the
                    // dialog shows the raw barcode.
                    @Override
                    public void onNothing() {
                        LOGH.d(TAG, "onNothing");
                        if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x"))
                            showDialogFailedScan(getString(R.string.barcode), data);
                    }
                });
            }
        } else {
            // A scan that arrives before the first delivery has loaded is not validated.
            Toast.makeText(this, "Please, wait a moment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * all stays true unless the sequence requires part or location and that scan is not yet valid.
     * For example, if both are required and only the part is valid, all becomes false and nothing
     * happens. When the location also scans valid, the prompt shows "validated", the buttons are
     * enabled, and auto-complete posts the pick.
     */
    private void validateAllScans() {
        boolean all = true;
        // With no sequence, any valid scan completes validation.
        if (scanSequence != null) {
            if (scanSequence.getPart() != null) all = bPart;
            if (all && scanSequence.getLocation() != null) all = bLocation;
        }
        if (all) {
            tvScan.setTextColor(getResources().getColor(R.color.colorAccent));
            enableNormalFlowButtons();

            tvScan.setText(R.string.validated);
            // Auto-complete posts the pick without a tap, but functionPressButtonNextPick does not
            // post while a request is running.
            if (currentDelivery.isMaterialAutoComplete())
                functionPressButtonNextPick();
        }
    }

    /**
     * clearDatesScan rebuilds the bottom bar only when this is false. When it does, it sets the
     * value back to true.
     */
    private boolean firstScan = true;

    /**
     * Rebuilds the bar as initializeButtonForBottomView does, but with no disabled buttons,
     * because validation has passed. The pick button shows the plain pick icon when picking
     * without a scan is not allowed.
     */
    private void enableNormalFlowButtons() {

        // Removes the greyed, disabled buttons before new enabled ones are added.
        bottomView.clean();

        // begin button
        if (currentDelivery.getMaterialPickValidationActive()) {
            if (currentDelivery.getMobileMaterialBeginWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_begin_delivery_anyway_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_begin_button, BottomView.BEGIN_DELIVERY_ANYWAY_BUTTON);
        }

        //nextPick button
        if (currentDelivery.getMaterialPickValidationActive()) {
            if (currentDelivery.getMobileMaterialPickWithoutScan().contains("x")) {
                bottomView.addBottomItemView(R.drawable.ic_pick_anyway_button, BottomView.PICK_ANYWAY_BUTTON);
            } else {
                bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.PICK_ANYWAY_BUTTON);
            }
        } else {
            bottomView.addBottomItemView(R.drawable.ic_begin_pick_process, BottomView.PICK_ANYWAY_BUTTON);
        }

        //exception button
        bottomView.addBottomItemView(R.drawable.ic_exception_button, BottomView.EXCEPTION_BUTTON);
        //cancel button
        bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);


    }

    /**
     * Returns the scan area to its unscanned state: rows hidden, flags false, prompt red, and
     * every scanned value and icon cleared. addDeliveryData and onDestroy call it.
     */
    private void clearDatesScan() {
        // Resets the visibility of the rows and the validation flags before the texts are cleared.
        initializingVariables();
        if(!BuildConfig.FREE) {
            if (!isHandHeld) {
                tvScan.setText(R.string.please_contact_your_administrator);
            } else {
                tvScan.setText(getResources().getString(R.string.please_scan));
            }
        }else {
            tvScan.setText(getResources().getString(R.string.please_scan));
        }
        // The prompt is red until validateAllScans turns it to the accent color.
        tvScan.setTextColor(getResources().getColor(R.color.red));

        tvPartNumberScanned.setText("");
        tvPartNumberScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); //clean
        tvLocationScanned.setText("");
        tvLocationScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); //clean
        tvLabelSerialScanned.setText("");
        tvLabelSerialScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//clean
        tvLotScanned.setText("");
        tvLotScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//clean
        tvVendorScanned.setText("");
        tvVendorScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//clean
        tvQuantityScanned.setText("");
        tvQuantityScanned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//clean
        tvLpnNumberScaned.setText("");
        tvLpnNumberScaned.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//clean

        // The branch reads currentDelivery, so it needs a delivery to have been loaded.
        if(!firstScan) {
            firstScan = true;
            bottomView.clean();
            initializeButtonForBottomView();
        }
    }

    /**
     * Shows the scanned value and the field it failed. OK keeps the delivery so the user can scan
     * again. "Pick without scan" posts the pick through functionPressButtonNextPick. The dialog
     * cannot be cancelled, and the next scan closes it.
     */
    private void showDialogFailedScan(String title, String value) {
        dialogFailedScan = new MaterialDialog.Builder(this)
                .content(String.format(getString(R.string.the_scanned_part_is_incorrect_please_scan_the_correct_part), value, title))
                .cancelable(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.pick_without_scan)
                .onNegative((dialog, which) -> functionPressButtonNextPick())
                .onPositive((dialog, which) -> dialog.dismiss())
                .show();
    }

}
