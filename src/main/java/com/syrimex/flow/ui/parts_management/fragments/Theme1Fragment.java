/*
 * Shows the parts of the configured workstation as a table, fetched a page at a time from
 * PartService. The table reloads on a jittered timer, on pull-to-refresh and as the list scrolls
 * down. loadData checks network, workstation and permissions before calling loadWithPagination,
 * whose reply fills TableViewAdapter and toggles the empty view. The timer skips its reload while
 * partsRequestCall is set. Tapping a row opens a confirmation dialog that posts a manual part
 * request, and hasClickPart blocks further dialogs until that flow ends. The timer stops in
 * onPause and restarts in onResume.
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
import com.syrimex.flow.rest.parts_management.PartService.ManualRequestBody;
import com.syrimex.flow.rest.parts_management.PartService.ManualRequestResponse;
import com.syrimex.flow.rest.parts_management.PartService.PartsBody;
import com.syrimex.flow.rest.parts_management.PartService.PartsRequest;
import com.syrimex.flow.rest.parts_management.RestServices;
import com.syrimex.flow.ui.adapter.parts_management.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.parts_management.RecyclerScrollDetector;
import com.syrimex.flow.ui.adapter.parts_management.TableViewAdapter;
import com.syrimex.flow.ui.parts_management.PartsSettingsActivity;

import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Theme1Fragment extends BaseFragment {

    private static final String TAG = Theme1Fragment.class.getSimpleName();

    public static final String ARG_INTERVAL_UPDATE_REQUESTS    = "ARG_INTERVAL_UPDATE_REQUESTS";
    public static final String ARG_PAGE_SIZE    = "ARG_PAGE_SIZE";

    private Handler handler;
    private Runnable runnable;

    /**
     * The interval arrives in seconds and is stored in milliseconds: 30 becomes 30000, the delay
     * refreshItems waits before adding its jitter.
     */
    public static Theme1Fragment newInstance(final int seconds, final int pageSize) {
        Theme1Fragment theme1Fragment = new Theme1Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INTERVAL_UPDATE_REQUESTS, seconds * 1000);
        args.putInt(ARG_PAGE_SIZE, pageSize);
        theme1Fragment.setArguments(args);
        return theme1Fragment;
    }

    private TableViewAdapter tableViewAdapter;
    private RecyclerScrollDetector recyclerScrollDetector;

    private int intervalUpdateRequests;
    private int pageSize;
    private int columnsView;
    private int lastPage;
    private TextView tvEmpty;
    private Toast lastToast;

    /**
     * Set by the first row tap and cleared by No, by Yes in demo mode and when a manual request
     * ends. While it is set, taps open no dialog.
     */
    private boolean hasClickPart = false;
    /**
     * Time of the last timer reload, used only to log how long each wait took.
     */
    long timeStartTimerRefresh = System.currentTimeMillis();

    /**
     * Holds the parts call from sending until its callback clears it, so a non-null value marks a
     * load in progress.
     */
    private Call<PartsRequest> partsRequestCall;

    public Theme1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGH.d(TAG,"onCreateView()");
        rootView = inflater.inflate(R.layout.fragment_theme, container, false);

        // Without arguments the interval falls back to 60 seconds.
        intervalUpdateRequests = getArguments().getInt(ARG_INTERVAL_UPDATE_REQUESTS, 60 * 1000);
        pageSize = getArguments().getInt(ARG_PAGE_SIZE, 60 * 1000);


        // Runs only while PREF_FIRST_START is false. Storing it as true first keeps later views
        // from launching the settings screen again.
        if (!PreferencesHelper.getBoolean(getContext(), PreferencesHelper.PREF_FIRST_START)) {
            PreferencesHelper.setBoolean(getContext(), PreferencesHelper.PREF_FIRST_START, true);
            PreferencesHelper.setLong(getContext(), PreferencesHelper.PREF_RENDER_MODE, 5l);
            PartsSettingsActivity.launchActivity(getContext());
        }

        // Screens of 9.1 inches or more get 4 columns in landscape and 3 in portrait. Every
        // smaller screen gets 3 and 2, because both remaining branches pick the same values.
        if (getDeviceInches() >= 9.1) {
            columnsView = isLandscape() ? 4 : 3;
        } else if (getDeviceInches() >= 7) {
            columnsView = isLandscape() ? 3 : 2;
        } else {
            columnsView = isLandscape() ? 3 : 2;
        }

        initializeRecycler(columnsView);

        tableViewAdapter = new TableViewAdapter(getActivity(), columnsView);
        recyclerView.setAdapter(tableViewAdapter);

        // The detector reports each further page as the user scrolls. The load stores that page as
        // lastPage, so later timer reloads fetch it.
        recyclerScrollDetector = new RecyclerScrollDetector(recyclerView, pageSize, new RecyclerScrollDetector.RecyclerBaseListener() {
            @Override
            public void onScrollDown(int page, int itemsLoaded) {
                LOGH.d(TAG, "RecyclerView onScrollDown(): " + page + " , " + itemsLoaded);
                lastPage = page;
                loadWithPagination(PreferencesHelper.getLong(getContext(), PreferencesHelper.PREF_WORKSTATION_ID), page, pageSize);
            }
        });
        tableViewAdapter.setListener(new BaseRecyclerView.RecyclerListener<PartWorkStation>() {
            @Override
            public void onObjectSelectListener(int position, PartWorkStation partWorkStation) {
                if (!hasClickPart) {
                    showDialogRequestPart(partWorkStation);
                }
                hasClickPart = true;
            }
        });

        // The first load shows the spinner and restarts from page 1 on an empty table, then arms
        // the timer. The empty view stays hidden until a reply or a failed check decides.
        emptyView = rootView.findViewById(R.id.empty_view);
        tvEmpty = rootView.findViewById(R.id.textViewEmptyView);
        tvEmpty.setTextColor(Color.WHITE);
        emptyView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        lastPage = 1;
        tableViewAdapter.clear();

        loadData(PreferencesHelper.getLong(getActivity(), PreferencesHelper.PREF_WORKSTATION_ID));

        refreshItems();

        return rootView;
    }

    /**
     * Creates the main-thread handler and the self-rescheduling runnable only when they are
     * missing. Each run reloads only if no parts request is in flight, then schedules the next
     * run. The delay adds 0 to 9 whole seconds, since nextInt modulo 10 lies in -9..9 before abs.
     * With a 60000 ms interval, each wait is 60 to 69 seconds.
     */
    private void refreshItems() {
        LOGH.d(TAG, "refreshItems()");
        // Handler
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LOGH.d(TAG, "refresh data ");
                    if (partsRequestCall == null) {
                        loadData(PreferencesHelper.getLong(getActivity(), PreferencesHelper.PREF_WORKSTATION_ID));
                    }

                    LOGH.d(TAG, "Load data with pagination after : " + ((System.currentTimeMillis() - timeStartTimerRefresh) / 1000.0f) + " seconds");
                    timeStartTimerRefresh = System.currentTimeMillis();
                    refreshItems();
                }
            };
        }
        handler.postDelayed(runnable, intervalUpdateRequests + (Math.abs(new Random().nextInt()%10)*1000));
    }

    /**
     * Clearing both fields makes the next refreshItems build them anew. A null handler is also
     * what onResume checks to restart the timer.
     */
    private void stopAutoUpdateTimer() {
        LOGH.d(TAG, "stopAutoUpdateTimer()");
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    /**
     * Calls loadWithPagination for the current lastPage only with a network, a workstation id
     * other than 0, and execute or read permission. Each failed check writes its reason into the
     * empty view, stops the spinner and shows the empty view.
     */
    private void loadData(Long workstationId) {
        LOGH.d(TAG, "loadData()");
        if (NetworkHelper.hasNetworkConnected(rootView.getContext())) {
            if (workstationId == 0l) {
                LOGH.d(TAG, "No workstation configured");
                tvEmpty.setText(R.string.please_configure_workstation);
                swipeRefreshLayout.setRefreshing(false);
                showEmptyView(true);
            } else {
                if (PreferencesHelper.hasExecutePermission(rootView.getContext()) || PreferencesHelper.hasReadPermission(rootView.getContext())) {
                    loadWithPagination(workstationId, lastPage, pageSize);
                } else {
                    LOGH.d(TAG, "Hide data but not has permissions");
                    tvEmpty.setText(R.string.please_login_with_an_account_with_permissions);
                    swipeRefreshLayout.setRefreshing(false);
                    showEmptyView(true);
                }
            }
        } else {
            LOGH.d(TAG, "No network connection");
            tvEmpty.setText(R.string.not_network_connection);
            swipeRefreshLayout.setRefreshing(false);
            showEmptyView(true);
        }
    }

    /**
     * The offset uses the field pageSize, not the parameter. Example: page 3 with a page size of
     * 20 asks for items 40 to 60 and passes 40 to the adapter as the start position. Both
     * callbacks clear partsRequestCall so the timer can load again.
     */
    private void loadWithPagination(Long workstationId, int page, int pageSize) {
        this.lastPage = page;
        int from = ((page - 1) * this.pageSize);

        final PartService partService = RestServices.getInstance(rootView.getContext()).create(PartService.class);
        partsRequestCall = partService.getPartsByWorkStation(new PartsBody(workstationId, from, from + this.pageSize));
        partsRequestCall.enqueue(new Callback<PartsRequest>() {
            @Override
            public void onResponse(Call<PartsRequest> call, Response<PartsRequest> response) {
                LOGH.d(TAG, "onResponse(), getPartsByWorkStation");

                PartsRequest parts = response.body();
                tvEmpty.setText(R.string.no_items_available);
                if (parts != null && parts.getData() != null) {
                    List<PartWorkStation> list = parts.getData();

                    tableViewAdapter.setNormalObjectsWithFilter(list, from);
                    // Loading in the detector is re-enabled on a later pass of the main queue,
                    // after the adapter has taken the new rows.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerScrollDetector.enableLoading();
                        }
                    });

                    // A licence-limit reply covers the table with the empty view and its message,
                    // even when rows arrived.
                    if (parts.isNumberExceeded()) {
                        tvEmpty.setText(R.string.exceeded_number_of_buttons_of_the_licence);
                        showEmptyView(true);
                    } else {
                        showEmptyView(tableViewAdapter.getItems().size() == 0);
                    }
                } else {
                    // A reply without a body or without data empties the table.
                    tableViewAdapter.clear();
                    showEmptyView(tableViewAdapter.getItems().size() == 0);
                }
                swipeRefreshLayout.setRefreshing(false);
                partsRequestCall = null;
            }

            @Override
            public void onFailure(Call<PartsRequest> call, Throwable t) {
                LOGH.d(TAG, "onFailure(), getPartsByWorkStation");
                tvEmpty.setText(R.string.no_items_available);
                showEmptyView(true);
                swipeRefreshLayout.setRefreshing(false);
                partsRequestCall = null;
            }
        });
    }

    /**
     * Cancels the last request toast before the new dialog opens. The dialog is not cancelable, so
     * only its buttons close it and reset hasClickPart. In demo mode, Yes sends nothing and leaves
     * the dialog open. The part fields are looked up after show(), once the dialog's views exist.
     */
    private void showDialogRequestPart(PartWorkStation partWorkStation) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_request_part, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false).setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        dialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PreferencesHelper.getBoolean(getContext(), PreferencesHelper.PREF_DEMO_MODE)) {
                    requestPart(partWorkStation);
                    alertDialog.dismiss();
                } else {
                    hasClickPart = false;
                    Toast.makeText(getContext(), R.string.please_disable_demo_mode, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasClickPart = false;
                alertDialog.dismiss();
            }
        });
        TextView tvPartNumber = alertDialog.findViewById(R.id.tv_part_number);
        tvPartNumber.setText(partWorkStation.getPartNumber());
        TextView tvPartRouteNumber = alertDialog.findViewById(R.id.tv_part_route_number);
        tvPartRouteNumber.setText(String.valueOf(partWorkStation.getPartRouteNumber()));
        TextView tvLocation = alertDialog.findViewById(R.id.tv_location);
        tvLocation.setText(partWorkStation.getLocationName());
        TextView tvSmartDescription = alertDialog.findViewById(R.id.tv_smart_description);
        tvSmartDescription.setText(partWorkStation.getPartSmartDescription());
    }

    /**
     * Sends the stored username with the part's route id while a progress dialog blocks the
     * screen. On success, the row's two counters are overwritten from the response and the table
     * is redrawn. A non-empty server message is toasted, and a missing body or a failure toasts a
     * generic error.
     */
    private void requestPart(PartWorkStation partWorkStation) {
        final PartService partService = RestServices.getInstance(getContext()).create(PartService.class);
        showProgressDialog(getString(R.string.requesting_part));

        partService.manualRequest(new ManualRequestBody(PreferencesHelper.getString(getContext(), PreferencesHelper.PREF_USERNAME), partWorkStation.getPartRouteId())).enqueue(new Callback<ManualRequestResponse>() {
            @Override
            public void onResponse(Call<ManualRequestResponse> call, Response<ManualRequestResponse> response) {
                // The table is rebuilt on every resume, so the reply may come after this fragment
                // left; without a context it has nothing to show the reply on.
                if (!isAdded()) return;
                ManualRequestResponse manualRequestResponse = response.body();
                if (manualRequestResponse != null) {
                    if (manualRequestResponse.isSuccess()) {
                        partWorkStation.setNumRequests(manualRequestResponse.getNumberOfPick());
                        partWorkStation.setNumPickRequests(manualRequestResponse.getNumberOfDelivery());
                        tableViewAdapter.notifyDataSetChanged();
                    }

                    if (!manualRequestResponse.getMessage().isEmpty()) {
                        lastToast = Toast.makeText(getContext(), manualRequestResponse.getMessage(), Toast.LENGTH_LONG);
                        lastToast.show();
                    }
                } else {
                    lastToast = Toast.makeText(getContext(), R.string.request_part_failed, Toast.LENGTH_LONG);
                    lastToast.show();
                }
                // Resetting the tap guard and hiding the dialog are posted to the list's queue, so
                // they run after the redraw request.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        hasClickPart = false;
                        hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(Call<ManualRequestResponse> call, Throwable throwable) {
                if (!isAdded()) return;
                lastToast = Toast.makeText(getContext(), R.string.request_part_failed, Toast.LENGTH_LONG);
                lastToast.show();

                hideProgressDialog();
                hasClickPart = false;
            }
        });
    }

    /* ---------------------------- LIFE CYCLE --------------------------------*/

    @Override
    public void onPause() {
        super.onPause();

        // No reloads run while the fragment is paused; onResume starts the timer again.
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
        tableViewAdapter.stopTimer();
    }

    /**
     * A pull resets to page 1 on an empty table and reloads through the same checks as the first
     * load. The timer keeps its own schedule.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        swipeRefreshLayout.setRefreshing(true);
        tableViewAdapter.clear();
        lastPage = 1;
        loadData(PreferencesHelper.getLong(getContext(), PreferencesHelper.PREF_WORKSTATION_ID));
    }
}
