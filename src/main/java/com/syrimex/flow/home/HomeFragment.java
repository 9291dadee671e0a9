/*
 * Builds the home screen as a grid of shortcut tiles, one for each feature the signed-in user may
 * use. onCreateView picks a column count from screen size and orientation, sets up the list
 * through the base class, and then fills a fresh HomeAdapter from stored preferences. Tapping a
 * tile passes the tile's drawer menu id to MainActivity, so a tile does the same navigation as the
 * drawer item with that id.
 */
package com.syrimex.flow.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.HomeItem;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.HomeAdapter;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

public class HomeFragment extends BaseRecyclerFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Column count by size: 9.1 inches or more gives 3 in either orientation; 7 to under 9.1
        // gives 3 in landscape and 2 in portrait; smaller screens give 2. For example, an 8-inch
        // tablet held in portrait gets 2 columns.
        int spanCount = 3;
        // An earlier view is kept if one exists, but the adapter and its tiles below are rebuilt
        // on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_list, container, false);
        }
        LOGH.d(TAG, "DeviceInches=" + getDeviceInches());
        if (getDeviceInches() >= 9.1) {
            if (isLandscape()) {
                spanCount = 3;
            } else {
                spanCount = 3;
            }
        } else if (getDeviceInches() >= 7) {
            if (isLandscape()) {
                spanCount = 3;
            } else {
                spanCount = 2;
            }
        } else {
            if (isLandscape()) {
                spanCount = 2;
            } else {
                spanCount = 2;
            }
        }
        initializeRecycler(rootView, spanCount, true);
        // Pull-to-refresh is turned off; the tiles are built once here from preferences.
        swipeRefreshLayout.setEnabled(false);
        HomeAdapter adapter = new HomeAdapter();
        recyclerView.setAdapter(adapter);

        // A feature's tile is added only when its preference string contains "x".
        // MainActivity.restrictMenuItems hides drawer items using the same keys. The order of
        // these checks sets the tile order.
        if (PreferencesHelper.getString("MobileAsset", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.assets, R.drawable.ic_assest, R.id.nav_assets));
        }
        if (PreferencesHelper.getString("MobilePartRoute", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.part_routes, R.drawable.ic_part_routes_new, R.id.nav_part_routes));
        }
        if (PreferencesHelper.getString("MobileRouteSelection", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.route_selection, R.drawable.ic_route_selection_new, R.id.nav_route_selection));
        }
        if (PreferencesHelper.getString("MobileMaterialQuickPickWithScan", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.scan_to_pick, R.drawable.ic_barcode_scan, R.id.nav_scan_to_pick));
        }
        if (PreferencesHelper.getString("MobileMaterialPick", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.material_pick, R.drawable.ic_material_pick, R.id.nav_material_pick));
        }
        if (PreferencesHelper.getString("MobileMaterialDelivery", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.material_delivery, R.drawable.ic_material_delivery, R.id.nav_material_delivery));
        }
        if (PreferencesHelper.getString("MobileMaterialDeliveryException", rootView.getContext()).contains("x")) {
            adapter.addNormalObject(new HomeItem(R.string.exceptions, R.drawable.ic_exceptions_new, R.id.nav_exceptions));
        }
        // Log off is added with no check, so the grid always has at least this tile.
        adapter.addNormalObject(new HomeItem(R.string.logoff, R.drawable.ic_logoff, R.id.nav_logoff));

        // The cast needs the host activity to be MainActivity. Otherwise a tap throws
        // ClassCastException.
        adapter.setListener(new BaseRecyclerView.RecyclerListener<HomeItem>() {
            @Override
            public void onObjectSelectListener(int position, HomeItem object) {
                ((MainActivity) getActivity()).setDrawerItemFromFragment(object.getType());
            }
        });
        return rootView;
    }
}
