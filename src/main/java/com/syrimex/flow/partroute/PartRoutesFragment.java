/*
 * Lists part routes in a recycler and offers a bottom-sheet search form whose six fields are
 * stored and passed to presenter.search. Results come back through the contract callbacks
 * addItems, showEmptyItems, resetScreen and showUnexpectedError. Barcode input arrives as text in
 * a hidden EditText; chunks collect in barcodeRead until a 100 ms debounce hands the full code to
 * scannedData, which strips the prefix given by setPartRoutePrefix and opens the details screen.
 * setPresenter has to run before onStart, because onStart calls refreshScreen and that calls
 * presenter.search directly.
 */
package com.syrimex.flow.partroute;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.TimerRetry;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.PartRoute;
import com.syrimex.flow.partroute.detail.PartRouteDetailsActivity;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.PartRouteAdapter;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.List;

/**
 * PartRoutes Fragment.
 */

public class PartRoutesFragment extends BaseRecyclerFragment implements PartRouteFragmentContract.View,
        ScannerHHContract.View,
        View.OnClickListener {
    /**
     * Used only as the tag for LOGH log calls.
     */
    private static String TAG = PartRoutesFragment.class.getSimpleName();
    private PartRouteAdapter adapter;
    private PartRouteFragmentContract.Presenter presenter;
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private EditText editTextPartPrefix;
    private EditText editTextPartBase;
    private EditText editTextPartSuffix;
    private EditText editTextTagId;
    private EditText editTextPartRouteNumber;
    private EditText editTextKeyword;
    private ImageView imageViewCleanTagId;
    private ImageView imageViewCleanPartRouteNumber;
    private ImageView imageViewCleanKeyword;
    private View buttonSearch;
    /**
     * The last search criteria read from the form. All six start as null, so the first refresh
     * from onStart sends null for every criterion. refreshScreen and the retry timer reuse
     * whatever is stored here.
     */
    private String partPrefix;
    private String partBase;
    private String partSuffix;
    private String tagId;
    private String partRouteNumber;
    private String keyword;
    /**
     * Created on the first unexpected error and reused after that, so at most one retry countdown
     * exists.
     */
    private TimerRetry timerRetry = null;
    private EditText etHideEntryTextForScan;  // Invisible edit text to receive focus
    private ScannerHH scannerHH = null;
    /**
     * Stays null until setPartRoutePrefix is called; while it is null, scannedData only logs an
     * error.
     */
    private String partRoutePrefix = null;
    /**
     * Holds the handler for the pending finish-scan post, so the next text chunk can cancel that
     * post.
     */
    private Handler handlerToFinishScan;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view tree is inflated once and reused when onCreateView runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_part_routes, container, false);
        }

        initializeRecycler(rootView, 1, true);

        // If configured as handheld, set eventhandler for scanner
        if (PreferencesHelper.isHandHeld(getActivity())) {
            LOGH.d(TAG, "Is handheld, starting ScannerHH");
            // scannerHH stays null when the device is not a handheld, which is why onPause and
            // onResume check it for null.
            scannerHH = new ScannerHH();
            scannerHH.setViewBase(this); // set View interface implementation
            scannerHH.createScan(getContext());
        }

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The non-cancelable scan prompt appears every time the view is created.
        showDialog();
        // The adapter exists only from this point on, so addItems and onScannedCodeResult depend
        // on onViewCreated having run first.
        adapter = new PartRouteAdapter();
        recyclerView.setAdapter(adapter);
        setDecorator();
        adapter.setListener(new BaseRecyclerView.RecyclerListener<PartRoute>() {
            @Override
            public void onObjectSelectListener(final int pos,
                                               final PartRoute obj) {
                // Appending "" turns the route number into the String that launch expects,
                // whatever type the getter returns.
                PartRouteDetailsActivity.launch(getActivity(), obj.getPartRouteNumber() + "");
                final ViewGroup.LayoutParams params = swipeRefreshLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                swipeRefreshLayout.setLayoutParams(params);
            }
        });

        // The sheet starts collapsed; its state decides which toolbar icon is shown and whether
        // the search icon opens or closes it.
        mBottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(final View bottomSheet,
                                       final int newState) {
                // Only the expanded and collapsed states have an effect: they switch the toolbar
                // icon between close and search.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        final ImageView imageView = toolbar.findViewById(R.id.toolbarIconSearch);
                        imageView.setImageResource(R.drawable.ic_close_black_24dp);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        final ImageView imageView = toolbar.findViewById(R.id.toolbarIconSearch);
                        imageView.setImageResource(R.drawable.ic_search_black_24dp);
                        // Collapsing hides the keyboard and hands focus back to the hidden field,
                        // so scanner key events go there again and not into a search field.
                        hideKeyboard();
                        // refocus invisible view for the scanner
                        etHideEntryTextForScan.requestFocus();
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(final View bottomSheet,
                                final float slideOffset) {
            }
        });

        // The toolbar search icon opens the sheet from any state except expanded, which it closes.
        toolbarSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        rootView.findViewById(R.id.buttonSearchPartRoute)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                });

        editTextPartPrefix = rootView.findViewById(R.id.editTextPartPrefix);
        editTextPartBase = rootView.findViewById(R.id.editTextPartBase);
        editTextPartSuffix = rootView.findViewById(R.id.editTextPartSufix);
        editTextTagId = rootView.findViewById(R.id.editTextTagId);
        editTextPartRouteNumber = rootView.findViewById(R.id.editTextPartRouteNumber);
        editTextKeyword = rootView.findViewById(R.id.editTextKeyword);

        // All three clear icons share this fragment's onClick, which tells them apart by view id.
        imageViewCleanTagId = rootView.findViewById(R.id.imageViewCleanTextInputTagId);
        imageViewCleanPartRouteNumber = rootView.findViewById(R.id.imageViewCleanPartRouteId);
        imageViewCleanKeyword = rootView.findViewById(R.id.imageViewCleanTextInputKeyword);

        imageViewCleanTagId.setOnClickListener(this);
        imageViewCleanPartRouteNumber.setOnClickListener(this);
        imageViewCleanKeyword.setOnClickListener(this);

        // Only tag id, route number and keyword get a clear icon; the prefix, base and suffix
        // fields have no watcher.
        editTextTagId.addTextChangedListener(new ControlTextWatcher(imageViewCleanTagId, editTextTagId));
        editTextPartRouteNumber.addTextChangedListener(
                new ControlTextWatcher(imageViewCleanPartRouteNumber, editTextPartRouteNumber));
        editTextKeyword.addTextChangedListener(new ControlTextWatcher(imageViewCleanKeyword, editTextKeyword));

        buttonSearch = rootView.findViewById(R.id.buttonSearchPartRoute);
        buttonSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view) {
                // Each criterion is saved in a field before the empty check. An all-empty attempt
                // therefore still overwrites the stored criteria with empty strings, and later
                // refreshes search with those.
                partPrefix = editTextPartPrefix.getText().toString();
                partBase = editTextPartBase.getText().toString();
                partSuffix = editTextPartSuffix.getText().toString();
                tagId = editTextTagId.getText().toString();
                partRouteNumber = editTextPartRouteNumber.getText().toString();
                keyword = editTextKeyword.getText().toString();

                // Searches only if at least one of the six fields has text; a keyword of "valve"
                // with everything else blank is enough to pass.
                if (partPrefix.isEmpty()
                        && partBase.isEmpty()
                        && partSuffix.isEmpty()
                        && tagId.isEmpty()
                        && partRouteNumber.isEmpty()
                        && keyword.isEmpty()) {
                    showToast(R.string.search_empty_fields_message);
                } else {
                    // The sheet collapses before the search, which also hides the keyboard and
                    // refocuses the scanner field through the sheet callback.
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    presenter.search(getContext(),
                            partPrefix,
                            partBase,
                            partSuffix,
                            tagId,
                            partRouteNumber,
                            keyword);
                }
            }
        });

        // Pull-to-refresh repeats the search with the stored criteria, not with what the form
        // currently shows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshScreen();
            }
        });

        // EditText to attach barcode reader (invisible to not disturb UI)
        etHideEntryTextForScan = view.findViewById(R.id.etHideEntryTextForScan);
        // TYPE_NULL keeps the soft keyboard from opening when this field takes focus.
        etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);  // this avoids keyboard popup
        // Focus starts on the hidden field so scanner input lands there from the start.
        etHideEntryTextForScan.requestFocus();
        etHideEntryTextForScan.addTextChangedListener(new TextWatcher() {
            // Event triggered when text in edit text is changed (barcode reader sends key
            // events that are put into the View).
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            // key events from barcode scanner are captured in this method
            @Override
            public void afterTextChanged(Editable el) {
                // The scanner can deliver a code over several text changes, so each change is only
                // one chunk of it.
                String inputFromCode = (el.toString());  // string input from scanner

                if (inputFromCode.isEmpty())    // we won't have to process empty string
                    return;

                LOGH.d(TAG, "Key entry: " + inputFromCode);

                // barcodeRead keeps growing until the finish runnable processes it and sets it
                // back to "".
                barcodeRead += inputFromCode; // Append the string from the scan

                // Every new chunk cancels the pending finish and posts it again, so it runs 100 ms
                // after the last chunk. For example, "PR1" then "23" arriving within 100 ms give
                // one scannedData("PR123").
                if (handlerToFinishScan != null) {
                    // remove any prior runnables
                    handlerToFinishScan.removeCallbacks(runnableFinishScan);
                    handlerToFinishScan = null;
                }
                // The no-argument Handler binds to the current thread's looper, which here is the
                // UI thread running this watcher.
                handlerToFinishScan = new Handler();
                // allow time for the whole code to be entered
                handlerToFinishScan.postDelayed(runnableFinishScan, 100);

                // Clearing the field runs this watcher again with an empty string, and the empty
                // check returns at once. This keeps each chunk from being appended twice.
                etHideEntryTextForScan.setText(""); //Reset the entry value
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // When returning with the sheet open, the inputs are cleared, but the stored criteria
        // still drive the refresh below.
        if (mBottomSheetBehavior != null
                && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Keeps the toolbar icon in step with an expanded sheet after the fragment comes back
            // into view.
            final ImageView imageView = toolbar.findViewById(R.id.toolbarIconSearch);
            imageView.setImageResource(R.drawable.ic_close_black_24dp);
            editTextPartPrefix.setText("");
            editTextPartBase.setText("");
            editTextPartSuffix.setText("");
            editTextTagId.setText("");
            editTextPartRouteNumber.setText("");
            editTextKeyword.setText("");
        }
        // Runs on every start, so going back from the details screen searches again.
        refreshScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerHH != null) {
            // Scanning is paused while the fragment is not in the foreground and resumed in
            // onResume.
            scannerHH.pauseScan();
        }
        // Unregister broadcast listeners
        getActivity().unregisterReceiver(scannerBroadcastRec);
    }

    @Override
    public void onResume() {
        // Register intent filter for scanner related events
        super.onResume();
        if (scannerHH != null) {
            scannerHH.resumeScan();
        }
        // Listens for broadcasts with action "action_scanner". Registration here is matched by
        // unregistration in onPause, so there is one registration per resume.
        getActivity().registerReceiver(scannerBroadcastRec, new IntentFilter("action_scanner"));
    }

    /**
     * Sets the subtitle to a waiting text, which addItems replaces with the header when results
     * arrive.
     */
    private void refreshScreen() {
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.search(getContext(),
                partPrefix,
                partBase,
                partSuffix,
                tagId,
                partRouteNumber,
                keyword);
    }

    /**
     * Because the dialog is not cancelable, only the OK button closes it.
     */
    private void showDialog() {
        new MaterialDialog.Builder(getActivity())
                .iconRes(R.drawable.ic_barcode_scan)
                .cancelable(false)
                .limitIconToDefaultSize()
                .title(R.string.part_routes)
                .content(R.string.scan_part_route)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Collapsing here also fires the sheet callback: the icon changes, the keyboard hides and the
     * scanner field gets focus.
     */
    @Override
    public void hideSearchFields() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /* ScannerHHContract.View callbacks */
    @Override
    public void scanValidateCorrect(final String data,
                                    final String type) {

    }

    @Override
    public void scanValidateIncorrect(final String data,
                                      final String type) {

    }

    /**
     * A scanned route is appended to the list; a null result is ignored.
     */
    @Override
    public void onScannedCodeResult(final PartRoute partRoute,
                                    final String scannedText) {
        if (partRoute != null) {
            adapter.addNormalObject(partRoute);
        }
    }

    @Override
    public void showMessage(final String message) {
        showToast(message);
    }

    /* PartRouteFragmentContract.View callbacks */
    @Override
    public void addItems(final List<PartRoute> list) {
        adapter.addNormalObjects(list);
        showProgress(false);
        setSubtitleToolbar(getString(R.string.part_route_header));
    }

    /**
     * Empties the list, hides the empty view and shows the progress indicator while a new search
     * runs.
     */
    @Override
    public void resetScreen() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        adapter.clear();
        hideEmptyView();
        showProgress(true);
    }

    @Override
    public void setPresenter(final PartRouteFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the empty placeholder and stops the progress indicator.
     */
    @Override
    public void showEmptyItems() {
        showEmptyViewWithUI(R.drawable.ic_part_routes_new, R.string.empty_material_pick);
        showProgress(false);
    }

    /**
     * Shows the error toast and schedules one more search. The first error creates the timer;
     * later errors cancel the running countdown and start it over, so errors never stack timers.
     * Each retry uses the criteria stored when the countdown ends.
     */
    @Override
    public void showUnexpectedError() {
        showToast(R.string.unexpected_error_happened);
        if (timerRetry == null) {
            timerRetry = new TimerRetry(TimerRetry.LONG_TIME) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Searches only if the fragment is still added when the timer finishes.
                    if (isActive()) {
                        presenter.search(getContext(),
                                partPrefix,
                                partBase,
                                partSuffix,
                                tagId,
                                partRouteNumber,
                                keyword);
                    }
                }
            };
        } else {
            timerRetry.cancel();
        }

        if (isActive()) {
            timerRetry.start();
        }
    }

    /**
     * "Active" means the fragment is currently added to its activity.
     */
    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void scannedData(final String partRouteCode) {
        LOGH.d(TAG, "scannedData() data=" + partRouteCode);
        // With no prefix set, a scan gives no feedback to the user, only an error log.
        if (partRoutePrefix != null) {
            LOGH.d(TAG, "PartRoutePrefix=" + partRoutePrefix);
            if (partRouteCode.startsWith(partRoutePrefix)) {
                // The prefix is removed as it is typed. With prefix "PR", code "PR123" opens route
                // "123", while a code equal to the prefix leaves an empty number and shows the
                // does-not-exist toast.
                final String routeNumber = partRouteCode.substring(partRoutePrefix.length());
                if (!routeNumber.isEmpty()) {
                    PartRouteDetailsActivity.launch(getActivity(), routeNumber);
                } else {
                    showToast(R.string.part_route_does_not_exist);
                }
            } else {
                // A code that does not start with the prefix, such as "XY9" when the prefix is
                // "PR", shows the invalid-code toast.
                showToast(R.string.part_route_code_is_invalid_please_try_again);
            }
        } else {
            LOGH.e(TAG, "PartRoutePrefix is null");
        }
    }

    @Override
    public void onClick(final View view) {
        // Clearing the text also fires that field's ControlTextWatcher, which hides the icon too.
        // Views with ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.imageViewCleanPartRouteId:
                editTextPartRouteNumber.setText("");
                imageViewCleanPartRouteNumber.setVisibility(View.GONE);
                break;
            case R.id.imageViewCleanTextInputKeyword:
                editTextKeyword.setText("");
                imageViewCleanKeyword.setVisibility(View.GONE);
                break;
            case R.id.imageViewCleanTextInputTagId:
                editTextTagId.setText("");
                imageViewCleanTagId.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the clear icon whenever the field has at least one character and hides it when the
     * field is empty.
     */
    private static void controlIconCleanTextInputLayout(final Editable editable,
                                                        final ImageView imageView,
                                                        final EditText editText) {
        if (editable.length() == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ties one field to its clear icon. Being static, it keeps no reference to the fragment, only
     * to the two views given to it.
     */
    private static class ControlTextWatcher implements TextWatcher
    {
        ImageView imageViewClean;
        EditText editText;

        ControlTextWatcher(final ImageView imageViewClean,
                           final EditText editText) {
            this.imageViewClean = imageViewClean;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

        }

        @Override
        public void afterTextChanged(final Editable editable) {
            controlIconCleanTextInputLayout(editable,
                    imageViewClean,
                    editText);
        }
    }

    @Override
    public void setPartRoutePrefix(final String prefix) {
        partRoutePrefix = prefix;
    }

    /**
     * Runs on the handler's looper once the debounce delay has passed with no new chunk.
     */
    private final Runnable runnableFinishScan = new Runnable() {
        @Override
        public void run() {
            // A fragment detached within the delay has no activity left to take the scan.
            if (getActivity() == null) return;
            // Process the collected scan on the UI thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A code of only one character is dropped without processing; for example, "P"
                    // alone is cleared and scannedData is never called.
                    if (barcodeRead.length() > 1) {
                        LOGH.d(TAG, "Runnable read: " + barcodeRead);
                        scannedData(barcodeRead);
                    }
                    barcodeRead = "";    // only do the update once
                }
            });
        }
    };

    /**
     * The scan buffer; the hidden field's watcher appends to it and the finish runnable reads and
     * resets it.
     */
    private String barcodeRead = "";
    private BroadcastReceiver scannerBroadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The debug text is shown only while the fragment is added and the
            // PREF_NOTIFICATION_DEBUG preference is on. The view displays the broadcast's
            // "scanner" extra.
            if (isAdded() && PreferencesHelper.getBoolean("PREF_NOTIFICATION_DEBUG", context)) {
                rootView.findViewById(R.id.tvLogs).setVisibility(View.VISIBLE);
                final TextView tvLog = rootView.findViewById(R.id.tvLogs);
                tvLog.setText(intent.getStringExtra("scanner"));
            }
        }
    };


}
