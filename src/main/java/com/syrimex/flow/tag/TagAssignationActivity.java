/*
 * Screen where the user scans a tag, sees the tags the presenter loads into a list, and returns
 * RESULT_OK to the caller once a tag is picked and the success dialog is confirmed. onCreate
 * builds the toolbar, recycler and adapter, then opens a scan dialog that cannot be cancelled.
 * onStart creates a TagAssignationPresenter, which hands itself back through setPresenter.
 * Confirming the scan dialog calls getTags, and the presenter then drives the list through
 * resetScreen, addItems, showEmptyItems or showUnexpectedError.
 */
package com.syrimex.flow.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.model.Tag;
import com.syrimex.flow.ui.BaseListActivity;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.TagAssignationAdapter;

import java.util.List;

public class TagAssignationActivity extends BaseListActivity implements TagAssignationContract.View {

    /**
     * Request code used by both launch overloads; callers match it in onActivityResult.
     */
    public static final int TAG_ASSIGNATION_RESULT = 100;
    private TagAssignationContract.Presenter presenter;
    private TagAssignationAdapter adapter;

    public TagAssignationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_assignation);
        setTitleFromResource(R.string.title_activity_tag_assignation);

        toolbar.findViewById(R.id.toolbarPrimaryIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.findViewById(R.id.toolbarIconSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // One column gives a LinearLayoutManager. Pull-to-refresh is then turned off, so the swipe
        // layout's spinner serves only as the progress indicator that showProgress drives.
        initializeRecycler(1, true);
        setDecorator();
        swipeRefreshLayout.setEnabled(false);
        adapter = new TagAssignationAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setListener(new BaseRecyclerView.RecyclerListener<Tag>() {
            @Override
            public void onObjectSelectListener(int position, Tag item) {
                showSuccessfullyDialog();
            }
        });
        // The dialog can only be closed through OK, and its OK handler reads the presenter field.
        // That field is set in onStart, which runs before the user can interact with the dialog.
        showScanTagCodeDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen replaces the presenter with a new
        // one; the constructor registers it through setPresenter.
        new TagAssignationPresenter(this);
    }

    private void showSuccessfullyDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.tag_assigned)
                .iconRes(R.drawable.ic_completed)
                .content(R.string.tag_assigned_successfully)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // An empty Intent is attached, so the caller gets RESULT_OK with no extras
                        // under request code TAG_ASSIGNATION_RESULT.
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                }).show();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TagAssignationActivity.class);
        activity.startActivityForResult(intent, TAG_ASSIGNATION_RESULT);
    }

    /**
     * The fragment gets the outcome in its own onActivityResult.
     */
    public static void launch(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), TagAssignationActivity.class), TAG_ASSIGNATION_RESULT);
    }

    private void showScanTagCodeDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.scan)
                .iconRes(R.drawable.ic_barcode_scan)
                .content(R.string.scan_tag_message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Starts the load; the presenter clears the list and shows the spinner
                        // before any result arrives.
                        presenter.getTags(getApplicationContext());
                    }
                }).show();
    }


    @Override
    public void addItems(List<Tag> items) {
        // Stops the spinner that resetScreen started, then appends the items after any already
        // shown.
        showProgress(false);
        adapter.addNormalObjects(items);
    }

    @Override
    public void resetScreen() {
        // The presenter calls this before each load, so a second load does not append onto the
        // previous result.
        adapter.clear();
        showProgress(true);
    }

    @Override
    public void hideSearchFields() {

    }

    @Override
    public void setPresenter(TagAssignationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {
        showProgress(false);
        showEmptyViewWithUI(R.drawable.ic_route_selection_new, R.string.empty_material_pick);
    }

    @Override
    public boolean isActive() {
        // Always true, so the presenter's isActive checks never suppress a callback, even after
        // finish.
        return true;
    }

    @Override
    public void showUnexpectedError() {
        // Has the same effect as showProgress(false): the spinner left by resetScreen is stopped
        // before the toast appears.
        swipeRefreshLayout.setRefreshing(false);
        showToast(R.string.unexpected_error_happened);
    }

    @Override
    public void onScannedTagCodeResult(Tag currentScannedTag, String epc) {

    }
}
