/*
 * A base fragment for screens hosted in MainActivity's frame container. It sets up the activity's
 * shared toolbar according to which screen subclass this is, and highlights the matching drawer
 * item each time the fragment starts. It also offers helpers for toasts, hiding the keyboard,
 * checking the network and swapping frame content through the activity. The toolbar field is set
 * by the initToolbar variants that inflateMenu picks, so the subtitle and checkbox helpers need
 * one of those to have run first.
 */
package com.syrimex.flow.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syrimex.flow.R;
import com.syrimex.flow.assets.AssetsFragment;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.exceptions.ExceptionsFragment;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragment;
import com.syrimex.flow.home.HomeFragment;
import com.syrimex.flow.home.MainActivity;
import com.syrimex.flow.instrumentation.NetworkHelper;
import com.syrimex.flow.instrumentation.ToastHelper;
import com.syrimex.flow.partroute.PartRoutesFragment;
import com.syrimex.flow.pick.PickFragment;
import com.syrimex.flow.route.RouteSelectionFragment;
import com.syrimex.flow.scan.ScanToPickFragment;

public class BaseMainContainerFragment extends Fragment {

    private static final int limitFragmentsOnBackStack = 1;
    private FragmentManager fragmentManager;
    protected View rootView;
    protected Toolbar toolbar;
    protected CheckBox toolbarCheckBox;
    protected ImageView toolbarSearchIcon;

    /**
     * Shows the subtitle row with a header and caches the checkbox and search icon, then hides the
     * spinner, the icon and the checkbox; the variant below turns parts back on.
     */
    protected void initToolbar(int title, int header) {
        toolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(title);
        toolbar.findViewById(R.id.subtitleView).setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.subtitleView).findViewById(R.id.textViewToolbarSubtitle)).setText(header);
        toolbarCheckBox = toolbar.findViewById(R.id.subtitleView).findViewById(R.id.checkboxHeader);
        toolbarSearchIcon = toolbar.findViewById(R.id.toolbarIconSearch);
        toolbar.findViewById(R.id.headerViewSpinner).setVisibility(View.GONE);
        toolbarSearchIcon.setVisibility(View.GONE);
        toolbarCheckBox.setVisibility(View.GONE);
        toolbarSearchIcon.setVisibility(View.GONE);
    }

    /**
     * Starts from initToolbar's hidden state, so the search icon appears only when secondary is
     * non-null and otherwise stays hidden.
     */
    protected void initToolbarWithSecondaryIconAndCheckbox(int title, int header, Integer secondary, boolean check) {
        initToolbar(title, header);
        toolbar.findViewById(R.id.subtitleView).setVisibility(View.VISIBLE);
        toolbarCheckBox.setVisibility(check ? View.VISIBLE : View.GONE);
        if (secondary != null) {
            toolbarSearchIcon.setVisibility(View.VISIBLE);
            toolbarSearchIcon.setImageResource(secondary);
        }
    }

    /**
     * Title-only layout with the subtitle, spinner and search icon hidden. The cached
     * toolbarCheckBox and toolbarSearchIcon fields are not refreshed here.
     */
    protected void initToolbar(int title) {
        toolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(title);
        toolbar.findViewById(R.id.subtitleView).setVisibility(View.GONE);
        toolbar.findViewById(R.id.headerViewSpinner).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarIconSearch).setVisibility(View.GONE);
    }


    /**
     * Each check is a separate if, so a class matching more than one type gets each setup in turn
     * and the last one wins. A class matching none only gets the search image set.
     */
    protected void inflateMenu() {
        toolbar = getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.toolbarIconSearch)).setImageResource(R.drawable.ic_search_black_24dp);
        if (this instanceof HomeFragment) {
            initToolbar(R.string.home);
        }
        if (this instanceof PickFragment) {
            initToolbarWithSecondaryIconAndCheckbox(R.string.material_pick, R.string.please_wait, null, false);
        }
        if (this instanceof AssetsFragment) {
            initToolbar(R.string.assets, R.string.assets_header);
        }
        if (this instanceof PartRoutesFragment) {
            // initToolbar hides this icon again at once; it ends up visible only because a
            // secondary icon is passed on the next line.
            getActivity().findViewById(R.id.toolbarIconSearch).setVisibility(View.VISIBLE);
            initToolbarWithSecondaryIconAndCheckbox(R.string.part_routes, R.string.part_route_header, R.drawable.ic_search_black_24dp, false);
        }
        if (this instanceof RouteSelectionFragment) {
            initToolbarWithSecondaryIconAndCheckbox(R.string.route_selection, R.string.please_wait, null, false);
        }
        if (this instanceof ScanToPickFragment) {
            initToolbar(R.string.scan_to_pick);
        }
        if (this instanceof MaterialDeliveryFragment) {
            initToolbarWithSecondaryIconAndCheckbox(R.string.material_delivery, R.string.please_wait, null, false);
        }
        if (this instanceof ExceptionsFragment) {
            initToolbarWithSecondaryIconAndCheckbox(R.string.exceptions, R.string.please_wait, null, false);
        }
        if (this instanceof ExceptionsDeliveryListFragment) {
            initToolbarWithSecondaryIconAndCheckbox(R.string.title_activity_exception_material_delivery, R.string.please_wait, null, false);
        }
    }

    /**
     * Runs on every start, so coming back to a screen selects its drawer entry again.
     */
    @Override public void onStart() {
        super.onStart();
        setDrawer();
    }

    /**
     * Requires the host to be MainActivity. ExceptionsDeliveryListFragment and any type not listed
     * here make no setDrawer call.
     */
    private void setDrawer() {
        if (this instanceof HomeFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_home);
        }
        if (this instanceof PickFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_material_pick);
        }
        if (this instanceof AssetsFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_assets);
        }
        if (this instanceof PartRoutesFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_part_routes);
        }
        if (this instanceof RouteSelectionFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_route_selection);
        }
        if (this instanceof ScanToPickFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_scan_to_pick);
        }
        if (this instanceof MaterialDeliveryFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_material_delivery);
        }
        if (this instanceof ExceptionsFragment) {
            ((MainActivity) getActivity()).setDrawer(R.id.nav_exceptions);
        }
    }

    protected void showToast(int message) {
        ToastHelper.showToastLong(getActivity(), message);
    }

    protected void showToast(String message) {
        ToastHelper.showToastLong(getContext(), message);
    }

    /**
     * Acts only when some view in the activity has focus, because its window token is needed to
     * close the soft keyboard.
     */
    protected void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected boolean hasNetworkConnectivity() {
        return NetworkHelper.hasNetworkConnection(getActivity());
    }

    /**
     * Delegates to MainActivity, so the same cast requirement applies.
     */
    protected void changeFrameContent(Fragment fragment, int frameContainer, boolean replace) {
        ((MainActivity) getActivity()).changeFrameContent(fragment, frameContainer, replace);
    }

    /**
     * Needs the toolbar field to have been set by an initToolbar call first.
     */
    protected void setSubtitleToolbar(String title) {
        ((TextView) toolbar.findViewById(R.id.subtitleView).findViewById(R.id.textViewToolbarSubtitle)).setText(title);
    }

    /**
     * Toggles the vContentToolbarCheck container, not the toolbarCheckBox field cached in
     * initToolbar.
     */
    protected void showToolbarCheckBox() {
        toolbar.findViewById(R.id.vContentToolbarCheck).setVisibility(View.VISIBLE);
    }

    protected void hideToolbarCheckBox() {
        toolbar.findViewById(R.id.vContentToolbarCheck).setVisibility(View.GONE);
    }
}
