/*
 * Shows the part work stations of the configured workstation as a grid of tiles, fetching them
 * page by page from a REST service and reloading them on a repeating timer. onCreateView picks the
 * column count, wires the adapter and scroll detector, starts the first load and starts the timer.
 * Each load passes the checks in loadData, then loadWithPagination, whose callback merges the page
 * into partWorkStations and hands the list to the adapter. Tapping a tile opens a confirmation
 * dialog that sends a manual part request and updates that tile's counts. The timer is stopped on
 * pause and restarted on resume, and the pending parts call is cancelled when the view is
 * destroyed.
 */
package com.syrimex.flow.ui.parts_management.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.parts_management.NetworkHelper;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.parts_management.PartWorkStation;
import com.syrimex.flow.rest.parts_management.PartService;
import com.syrimex.flow.rest.parts_management.RestServices;
import com.syrimex.flow.ui.adapter.parts_management.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.parts_management.RecyclerNumberScrollDetector;
import com.syrimex.flow.ui.adapter.parts_management.TableNumberViewAdapter;
import com.syrimex.flow.ui.parts_management.PartsSettingsActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Theme2Fragment extends BaseFragment {

    private static final String TAG = Theme2Fragment.class.getSimpleName();
    public static final String ARG_INTERVAL_UPDATE_REQUESTS = "ARG_INTERVAL_UPDATE_REQUESTS";
    public static final String ARG_PAGE_SIZE = "ARG_PAGE_SIZE";

    private int columnsView;
    private TableNumberViewAdapter tableNumberViewAdapter;
    /**
     * Accumulated rows of every page loaded so far, indexed by absolute position, so a page reply
     * can overwrite its own slice in place.
     */
    private List<PartWorkStation> partWorkStations = new LinkedList<>();
    /**
     * Set once a tile opens the request dialog, so further taps open nothing until No, the
     * demo-mode branch or the end of the request callbacks clear it.
     */
    private boolean hasClickPart = false;
    /**
     * The parts call in flight, or null when none is pending; the timer skips its reload while it
     * is set, and onDestroyView cancels it.
     */
    private Call<PartService.PartsRequest> partsRequestCall;

    /**
     * Reload period in milliseconds, read from the arguments in onCreateView.
     */
    private int intervalUpdateRequests;
    private int pageSize;
    /**
     * Last page requested, starting at 1; loadData reloads this page and loadWithPagination
     * updates it.
     */
    private int lastPage;
    private RecyclerNumberScrollDetector recyclerScrollDetector;
    /**
     * Kept so the previous reply message can be cancelled when a new dialog opens.
     */
    private Toast lastToast;
    private TextView tvEmpty;

    private Handler handler;
    private Runnable runnable;

    /**
     * The interval is given in seconds and stored in milliseconds, so 30 becomes 30000 in the
     * arguments.
     */
    public static Theme2Fragment newInstance(int intervalUpdateRequests, int pageSize) {
        Theme2Fragment fragment = new Theme2Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INTERVAL_UPDATE_REQUESTS, intervalUpdateRequests * 1000);
        args.putInt(ARG_PAGE_SIZE, pageSize);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        // Without the argument the interval falls back to 60000 ms, one minute.
        intervalUpdateRequests = getArguments().getInt(ARG_INTERVAL_UPDATE_REQUESTS, 60 * 1000);
        pageSize = getArguments().getInt(ARG_PAGE_SIZE, 60 * 1000);

        // Is first start app?
        if (!PreferencesHelper.getBoolean(getContext(), PreferencesHelper.PREF_FIRST_START)) {
            PreferencesHelper.setBoolean(getContext(), PreferencesHelper.PREF_FIRST_START, true);
            // Stores the defaults, then opens the settings screen, so a workstation can be chosen
            // before loads stop at the missing-workstation check.
            PreferencesHelper.setLong(getContext(), PreferencesHelper.PREF_RENDER_MODE, 5); // Default render mode is 5
            PartsSettingsActivity.launchActivity(getContext());
        }

        // Number of columns depends on screen size, orientation and density.
        if (getDeviceInches() >= 9.1) {
            // For example, a 10-inch tablet gets 4 columns in landscape and 3 in portrait, while
            // an 8-inch device gets 3 and 2.
            columnsView = isLandscape() ? 4 : 3;
        } else {
            if (getDeviceInches() >= 7.0) {
                columnsView = isLandscape() ? 3 : 2;
            } else {
                if (isPhone() && isLowDensity()) {
                    columnsView = isLandscape() ? 2 : 1;
                } else {
                    columnsView = isLandscape() ? 3 : 2;
                }
            }
        }

        // The recycler and the scroll detector below both get columnsView + 1, so a 3-column
        // choice hands both of them 4.
        initializeCustomRecycler(columnsView + 1);

        //adapter
        tableNumberViewAdapter = new TableNumberViewAdapter(getActivity(), columnsView);
        partWorkStations = new LinkedList<>();
        recyclerView.setAdapter(tableNumberViewAdapter);
        // When the user scrolls down, the detector reports a page number, and that page is fetched
        // for the stored workstation with the same page size.
        recyclerScrollDetector = new RecyclerNumberScrollDetector(recyclerView, pageSize, columnsView + 1, new RecyclerNumberScrollDetector.RecyclerBaseListener() {
            @Override
            public void onScrollDown(int page, int totalItemCount) {
                LOGH.d(TAG, "RecyclerView onScrollDown(): " + page + " , " + totalItemCount);
                loadWithPagination(PreferencesHelper.getLong(Theme2Fragment.this.getContext(), PreferencesHelper.PREF_WORKSTATION_ID), page, pageSize);
            }
        });

        tableNumberViewAdapter.setListener(new BaseRecyclerView.RecyclerListener<Object>() {
            @Override
            public void onObjectSelectListener(int position, Object object) {
                // Only PartWorkStation objects react; the flag is set after the check, so a second
                // tap while a dialog is open does nothing.
                if (object instanceof PartWorkStation) {
                    if (!hasClickPart)
                        showDialogRequestPart((PartWorkStation) object);

                    hasClickPart = true;
                }
            }
        });

        emptyView = rootView.findViewById(R.id.empty_view);
        tvEmpty = rootView.findViewById(R.id.textViewEmptyView);
        tvEmpty.setTextColor(Color.WHITE);
        // The empty view stays hidden and the spinner runs until the first reply or a failed check
        // decides what to show.
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        // A fresh view starts at page 1 with an empty adapter, so the first load fills positions
        // from 0.
        lastPage = 1;
        tableNumberViewAdapter.clear();
        loadData(PreferencesHelper.getLong(getActivity(), PreferencesHelper.PREF_WORKSTATION_ID));
        // Starts the repeating reload; onResume sees the handler already set and does not start a
        // second chain.
        refreshItems();
        return rootView;
    }

    /**
     * Schedules one run of the reload runnable; each run calls this method again, so the same
     * handler and runnable keep rescheduling until stopAutoUpdateTimer clears them.
     */
    private void refreshItems() {
        LOGH.d(TAG, "refreshItems()");
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LOGH.d(TAG, "refresh data ");
                    // A reload is skipped while an earlier parts call is pending, so slow replies
                    // never overlap; the next run is still scheduled either way.
                    if (partsRequestCall == null)
                        loadData(PreferencesHelper.getLong(getActivity(), PreferencesHelper.PREF_WORKSTATION_ID));
                    LOGH.d(TAG, "Load data with pagination after : " + (((System.currentTimeMillis() - timeStartTimerRefresh)) / 1000.0f) + " seconds");
                    timeStartTimerRefresh = System.currentTimeMillis();
                    refreshItems();

                }
            };
        }

        // Adds a random whole number of seconds from 0 to 9 to the period; with 60000 ms and
        // nextInt() % 10 equal to -7, Math.abs gives 7 and the delay is 67000 ms.
        handler.postDelayed(runnable, intervalUpdateRequests + (Math.abs(new Random().nextInt() % 10) * 1000));
    }

    private void stopAutoUpdateTimer() {
        LOGH.d(TAG, "stopAutoUpdateTimer()");
        if (handler != null) {
            handler.removeCallbacks(runnable);
            // Nulling both lets refreshItems build a fresh handler and runnable. refreshItems is
            // called from onCreateView and, after a pause, from onResume.
            handler = null;
            runnable = null;
        }
    }

    /**
     * Runs three checks in order, network, workstation and permission, and the first that fails
     * puts its message in the empty view, stops the spinner and returns without a request.
     */
    private void loadData(Long workStationId) {
        LOGH.d(TAG, "loadData(): page: " + lastPage);

        if (!NetworkHelper.hasNetworkConnected(rootView.getContext())) {
            LOGH.e(TAG, "No network connection");
            tvEmpty.setText(R.string.not_network_connection);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView(true);
            return;
        }

        // A stored workstation id of 0 means none has been configured.
        if (workStationId == 0) {
            LOGH.e(TAG, "No workstation configured");
            tvEmpty.setText(R.string.please_configure_workstation);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView(true);
            return;
        }

        // Either execute or read permission is enough; only a user with neither is stopped here.
        if (!PreferencesHelper.hasExecutePermission(rootView.getContext()) && !PreferencesHelper.hasReadPermission(rootView.getContext())) {
            LOGH.e(TAG, "Hide data but not has permissions");
            tvEmpty.setText(R.string.please_login_with_an_account_with_permissions);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView(true);
            return;
        }

        // Reloads the last page requested, so the timer refreshes the page the user last scrolled
        // to and not always the first.
        loadWithPagination(workStationId, lastPage, pageSize);
    }

    private void loadWithPagination(Long workStationId, int currentPage, int pageSize) {
        // Positions are zero-based, so page 3 with a page size of 20 asks for the range from 40 to
        // 60.
        int start = (currentPage - 1) * this.pageSize;

        lastPage = currentPage;

        PartService partService = RestServices.getInstance(rootView.getContext()).create(PartService.class);

        // Storing the call marks a load as in flight until a callback sets the field back to null.
        partsRequestCall = partService.getPartsByWorkStation(
                new PartService.PartsBody(
                        workStationId,
                        start,
                        start + this.pageSize)
        );

        partsRequestCall.enqueue(new Callback<PartService.PartsRequest>() {
            @Override
            public void onResponse(Call<PartService.PartsRequest> call, Response<PartService.PartsRequest> response) {
                LOGH.d(TAG, "onResponse(), getPartsByWorkStation");
                PartService.PartsRequest partsResponse = response.body();
                // Set first so the empty view reads "no items" unless a later branch gives another
                // message.
                tvEmpty.setText(R.string.no_items_available);

                if (partsResponse != null && partsResponse.getData() != null) {
                    int offset = 0;
                    // Each row replaces the entry at its absolute index if one exists and is
                    // appended otherwise; with 45 rows held, start 40 and 10 results, rows 40 to
                    // 44 are replaced and 5 are added, leaving 50.
                    for (PartWorkStation pws : partsResponse.getData()) {
                        if (start + offset < partWorkStations.size())
                            partWorkStations.set(start + offset, pws);
                        else
                            partWorkStations.add(pws);
                        offset++;
                    }

                    tableNumberViewAdapter.setNormalObjectsWithFilter(partWorkStations);
                    // Notifying the adapter and calling enableLoading on the scroll detector are
                    // queued together on the recycler's thread, the detector only after the
                    // adapter has the new rows.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            tableNumberViewAdapter.notifyDataSetChanged();
                            recyclerScrollDetector.enableLoading();
                        }
                    });

                    // A reply that exceeds the licence shows its message over the grid even when
                    // rows were received.
                    if (partsResponse.isNumberExceeded()) {
                        tvEmpty.setText(R.string.exceeded_number_of_buttons_of_the_licence);
                        showEmptyView(true);
                    } else {
                        showEmptyView(tableNumberViewAdapter.getItems().size() == 0);
                    }
                } else {
                    // A missing body or data list empties the adapter and the cached rows, so the
                    // grid and the empty view match.
                    Theme2Fragment.this.tableNumberViewAdapter.clear();
                    partWorkStations.clear();
                    showEmptyView(tableNumberViewAdapter.getItems().size() == 0);
                }

                swipeRefreshLayout.setRefreshing(false);
                // Cleared last in both callbacks so the next timer run may start a new load.
                partsRequestCall = null;
            }

            @Override
            public void onFailure(Call<PartService.PartsRequest> call, Throwable t) {
                LOGH.e(TAG, "onFailure(), getPartsByWorkStation");
                tvEmpty.setText(R.string.no_items_available);
                showEmptyView(true);
                swipeRefreshLayout.setRefreshing(false);
                partsRequestCall = null;
            }
        });
    }

    /**
     * Opens a non-cancellable dialog for one part, so only Yes or No close it, and each path out
     * of the dialog or the request clears hasClickPart again.
     */
    private void showDialogRequestPart(final PartWorkStation partWorkStation) {
        if (lastToast != null)
            lastToast.cancel();

        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_request_part, null);
        // The part's fields are filled in after show(), once the dialog's content view is
        // installed.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setView(viewDialog).create();
        alertDialog.show();
        viewDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In demo mode the dialog stays open and no request is sent; only the flag is
                // cleared and a hint is shown.
                if (!PreferencesHelper.getBoolean(Theme2Fragment.this.getContext(), PreferencesHelper.PREF_DEMO_MODE)) {
                    requestPart(partWorkStation);
                    alertDialog.dismiss();
                } else {
                    hasClickPart = false;
                    Toast.makeText(Theme2Fragment.this.getContext(), R.string.please_disable_demo_mode, Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasClickPart = false;
                alertDialog.dismiss();
            }
        });

        ((TextView) alertDialog.findViewById(R.id.tv_part_number)).setText(partWorkStation.getPartNumber());
        ((TextView) alertDialog.findViewById(R.id.tv_part_route_number)).setText(String.valueOf(partWorkStation.getPartRouteNumber()));
        ((TextView) alertDialog.findViewById(R.id.tv_location)).setText(partWorkStation.getLocationName());
        ((TextView) alertDialog.findViewById(R.id.tv_smart_description)).setText(partWorkStation.getPartSmartDescription());
    }

    /**
     * Sends a manual request with the stored user name and the part's route id while a progress
     * dialog is shown; a reply updates that tile's counts and shows the server's message.
     */
    private void requestPart(final PartWorkStation partWorkStation) {
        PartService partService = RestServices.getInstance(getContext()).create(PartService.class);
        showProgressDialog(getString(R.string.requesting_part));

        partService.manualRequest(new PartService.ManualRequestBody(
                PreferencesHelper.getString(getContext(), PreferencesHelper.PREF_USERNAME),
                partWorkStation.getPartRouteId()
        )).enqueue(new Callback<PartService.ManualRequestResponse>() {
            @Override
            public void onResponse(Call<PartService.ManualRequestResponse> call, Response<PartService.ManualRequestResponse> response) {
                // The table is rebuilt on every resume, so the reply may come after this fragment
                // left; without a context it has nothing to show the reply on.
                if (!isAdded()) return;
                PartService.ManualRequestResponse manualRequestResponse = response.body();

                if (manualRequestResponse != null) {
                    if (manualRequestResponse.isSuccess()) {
                        // The counts go into the same PartWorkStation held in the adapter's list,
                        // so notifying the adapter redraws the tile without a reload.
                        partWorkStation.setNumRequests(manualRequestResponse.getNumberOfPick());
                        partWorkStation.setNumPickRequests(manualRequestResponse.getNumberOfDelivery());
                        tableNumberViewAdapter.notifyDataSetChanged();
                    }

                    // A successful and a failed reply both show their message when it is not
                    // empty; a missing body shows the generic failure text.
                    if (!manualRequestResponse.getMessage().isEmpty()) {
                        lastToast = Toast.makeText(getContext(), manualRequestResponse.getMessage(), Toast.LENGTH_LONG);
                        lastToast.show();
                    }
                } else {
                    lastToast = Toast.makeText(getContext(), R.string.request_part_failed, Toast.LENGTH_LONG);
                    lastToast.show();
                }

                // Hide the progress dialog on the UI thread
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        hasClickPart = false;
                    }
                });
            }

            @Override
            public void onFailure(Call<PartService.ManualRequestResponse> call, Throwable t) {
                if (!isAdded()) return;
                lastToast = Toast.makeText(getContext(), R.string.request_part_failed, Toast.LENGTH_LONG);
                lastToast.show();
                hideProgressDialog();
                hasClickPart = false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoUpdateTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the reload timer again after a pause; on the first resume it already runs from
        // onCreateView.
        if (handler == null) {
            refreshItems();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's one-second timer thread would tick on and hold the activity. A parts reply
        // still on its way would start it again, so that call is cancelled first.
        if (partsRequestCall != null) {
            partsRequestCall.cancel();
        }
        tableNumberViewAdapter.stopTimer();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        swipeRefreshLayout.setRefreshing(true);
        tableNumberViewAdapter.clear();
        partWorkStations.clear();
        lastPage = 1;
        loadData(PreferencesHelper.getLong(getContext(), PreferencesHelper.PREF_WORKSTATION_ID));
    }

    /**
     * Time of the last timer run, set when the fragment is built; the runnable logs the seconds
     * since it and then resets it.
     */
    long timeStartTimerRefresh = System.currentTimeMillis();

}
