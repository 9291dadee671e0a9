/*
 * Screen for assigning routes to the user. The route type is picked in a spinner, the routes of
 * that type are shown as checkable rows, and a confirmed save posts the checked and unchecked
 * route IDs. setPresenter must be called before onStart. onStart calls presenter.start, which
 * resets the screen behind a blocking progress dialog and requests route types. setRouteTypeList
 * fills the spinner, each spinner selection loads routes through the presenter into the adapter,
 * and the save confirmation sends the adapter's ID lists. routeTypeId, countRouteAssigned and
 * dialog carry state between these callbacks.
 */
package com.syrimex.flow.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.home.HomeFragment;
import com.syrimex.flow.model.Route;
import com.syrimex.flow.model.RouteType;
import com.syrimex.flow.ui.adapter.RouteSelectionAdapter;
import com.syrimex.flow.ui.adapter.RouteTypeAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.Collections;
import java.util.List;

public class RouteSelectionFragment extends BaseRecyclerFragment implements RouteSelectionFragmentContract.View {

    private RouteSelectionFragmentContract.Presenter presenter;
    private RouteSelectionAdapter adapter;
    private BottomView bottomView;
    private RouteTypeAdapter spinnerArrayAdapter;
    /**
     * Type id of the spinner entry chosen last, or -1 for the added "current assigned routes"
     * entry. It is sent again when saving.
     */
    private int routeTypeId;
    private CheckBox checkboxRouteSelection;
    /**
     * Number of routes loaded as selected since the last clearRoutes. It is passed to the adapter
     * when the ID lists are built.
     */
    private int countRouteAssigned = 0;
    /**
     * Blocking progress dialog, created once by resetScreen and then reused.
     */
    private MaterialDialog dialog;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view already inflated when the fragment's view is recreated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }

        // Grid columns come from screen size and orientation. A device of 7 inches or more gets 3
        // columns in landscape and 2 in portrait. A smaller one gets 2 in landscape and 1 in
        // portrait.
        float size = getDeviceInches();
        int columns = 1;
        if (size >= 7) {
            if (isLandscape()) columns = 3;
            else columns = 2;
        } else {
            if (isLandscape()) columns = 2;
        }

        initializeRecycler(rootView, columns, true);

        // Pull-to-refresh is off, so reloads happen only through the spinner or after a failure.
        swipeRefreshLayout.setEnabled(false);

        showProgress(false);
        showEmptyViewWithUI(R.drawable.empty, R.string.nothing_to_display);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.example_route_selection).setVisibility(View.VISIBLE);
        view.findViewById(R.id.headerViewSpinner).setVisibility(View.VISIBLE);
        checkboxRouteSelection = view.findViewById(R.id.checkboxRouteSelection);

        adapter = new RouteSelectionAdapter();
        // Keeps the header checkbox checked only while the adapter reports every row selected.
        adapter.setSelectionListener(new RouteSelectionAdapter.SelectionListener() {
            @Override
            public void onSelectChange(Route route) {
                checkboxRouteSelection.setChecked(adapter.isAllSelected());
            }
        });

        setDecorator();

        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL));
        recyclerView.setAdapter(adapter);

        bottomView = rootView.findViewById(R.id.bottomViewMaterialPick);

        bottomView.clean();
        // Save is the only bottom item, so the listener below ignores the id it receives.
        bottomView.addBottomItemView(R.drawable.ic_save_initial, BottomView.SAVE_INITIAL);

        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer id) {
                showRecordUpdatedSuccessfully();
            }
        });

        // The header checkbox sets every row to its new checked state through setAssigned.
        checkboxRouteSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setAssigned(checkboxRouteSelection.isChecked());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the route types and clears the
        // list.
        presenter.start(getContext());
    }

    /**
     * Nothing is sent unless the user presses the positive button.
     */
    private void showRecordUpdatedSuccessfully() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.record_updated)
                .iconRes(R.drawable.ic_completed)
                .content(R.string.record_updated_message)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        // Posts the current spinner type together with the assigned and unassigned
                        // ID lists that the adapter builds using the count of routes loaded as
                        // assigned.
                        presenter.postAddRoutes(
                                getContext(),
                                routeTypeId,
                                adapter.getVectorAssiggned(countRouteAssigned),
                                adapter.getVectorUnassiggned(countRouteAssigned)
                        );
                    }
                })
                .show();
    }

    @Override
    public void setPresenter(RouteSelectionFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {
        showEmptyViewWithUI(R.drawable.empty, R.string.nothing_to_display);
    }

    @Override
    public void showUnexpectedError() {
        showToast(R.string.unexpected_error_happened);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setRouteTypeList(List<RouteType> list) {

        // A null or empty list leaves the spinner unchanged.
        if (list == null || list.isEmpty())
            return;

        // Reversing, appending and reversing again puts the added entry first and keeps the other
        // entries in order. For example, [A, B] becomes [B, A], then [B, A, X], then [X, A, B].
        // The caller's list is changed, so it must support add.
        Collections.reverse(list);
        // Id -1 tells the presenter to show only the assigned routes for this entry.
        list.add(new RouteType(getString(R.string.my_current_assigned_routes), -1));
        Collections.reverse(list);

        // No null check is needed here, because start calls resetScreen, which creates the dialog,
        // before requesting the types.
        dialog.dismiss();
        adapter.clear();
        checkboxRouteSelection.setChecked(adapter.isAllSelected());

        Spinner spinner = rootView.findViewById(R.id.spinnerRouteSelection);
        spinnerArrayAdapter = new RouteTypeAdapter(getActivity(), list);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Android reports the spinner's initial selection once it is laid out, so the routes of
        // the first entry load without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                setSubtitleToolbar(getString(R.string.please_wait));

                // presenter.getRoutes clears the list and resets countRouteAssigned before it
                // fetches.
                routeTypeId = spinnerArrayAdapter.getItem(i).getRouteTypeId();
                presenter.getRoutes(getContext(), routeTypeId);
                showProgress(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void errorRetrievingRouteTypeList() {

        // Without route types the screen is unusable, so it is replaced by HomeFragment in
        // content_frame.
        showToast(R.string.failed_data_for_route_type);

        if (dialog != null)
            dialog.dismiss();

        changeFrameContent(new HomeFragment(), R.id.content_frame, false);
    }

    @Override
    public void clearRoutes() {

        // Called before every fetch and save. Resetting the counter keeps it limited to the routes
        // of the current load.
        showProgress(true);
        adapter.clear();
        checkboxRouteSelection.setChecked(adapter.isAllSelected());
        hideEmptyView();

        countRouteAssigned = 0;
    }

    @Override
    public void addItems(List<Route> list) {

        showProgress(false);
        adapter.addNormalObjects(list);
        checkboxRouteSelection.setChecked(adapter.isAllSelected());
    }

    @Override
    public void addItems(List<Route> list, boolean selected) {

        showProgress(false);
        // Each route's selection flag is overwritten by the argument, and only selected routes are
        // counted. For example, 3 assigned routes followed by 5 unassigned ones gives a count of 3
        // and a subtitle showing 8. The list must not be null.
        for (Route route : list) {
            route.setSelected(selected);

            adapter.addNormalObject(route);

            if (selected)
                countRouteAssigned++;
        }

        setSubtitleToolbar(String.format(getString(R.string.items_found), adapter.getItemCount()));
        checkboxRouteSelection.setChecked(adapter.isAllSelected());
    }

    @Override
    public void addRoutesFailed(String message) {

        // An empty message skips the toast, while a null message would throw.
        if (!message.isEmpty()) showToast(message);

        // Recovers by running presenter.start again, which resets the screen and reloads the route
        // types.
        refreshScreen();

        if (dialog != null)
            dialog.dismiss();
    }

    private void refreshScreen() {
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.start(getContext());
    }

    @Override
    public void resetScreen() {

        adapter.clear();
        checkboxRouteSelection.setChecked(adapter.isAllSelected());
        showEmptyItems();

        // The first call builds a non-cancelable indeterminate dialog, and later calls show the
        // same dialog again. It blocks input until the route types arrive or fail.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.route_type)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        } else dialog.show();
    }
}
