/*
 * Shows one part route's details and offers request, assign and hold actions through a three-slot
 * bottom bar. onCreateView builds a PartRouteDetailPresenter, which registers itself back through
 * setPresenter, and then asks it for the detail using the part route number in the fragment
 * arguments. The presenter answers asynchronously through populatePartRouteDetail, responseFailed,
 * requestPartSuccess or finishView. The loaded detail is kept in currentPartRoute, and a request
 * is only sent once that field is set. The assign and hold states live in two flags that decide
 * which dialog a slot opens and which icon it shows.
 */
package com.syrimex.flow.partroute.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.model.PartRouteDetail;
import com.syrimex.flow.tag.TagAssignationActivity;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.parts_management.fragments.BaseFragment;

public class PartRouteDetailFragment extends BaseFragment implements PartRouteDetailContract.View {

    /**
     * Part Route Number Argument key.
     */
    public static final String PART_ROUTE_NUMBER_ARG = "part_route_number";

    /**
     * Stays null until a detail with a true success flag arrives, and goes back to null on a
     * failed one; the request dialog reads it for the id to send.
     */
    private PartRouteDetail currentPartRoute = null;
    private PartRouteDetailContract.Presenter presenter;

    private BottomView bottomView;

    private TextView textViewTagId, textViewTriggerLocation, textViewPartNumber, textViewInstructions,
            textViewPartRouteDescription, textViewPartRouteNumber;
    /**
     * Both flags start false and change only in this fragment: asigned through the tag assignment
     * result or the unassign dialog, holded through the hold dialogs. No presenter call is made
     * when they change.
     */
    private boolean asigned, holded;

    public PartRouteDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of {@link PartRouteDetailFragment}.
     * @param partRouteNumber the part route identifier.
     * @return the {@link PartRouteDetailFragment} instance.
     */
    public static Fragment newInstance(String partRouteNumber) {
        // Passing the number through arguments rather than a constructor keeps the required empty
        // constructor usable, so the framework can rebuild the fragment and still read the number
        // in onCreateView.
        Fragment partRouteDetailFragment = new PartRouteDetailFragment();
        Bundle argument = new Bundle();
        argument.putString(PART_ROUTE_NUMBER_ARG, partRouteNumber);
        partRouteDetailFragment.setArguments(argument);
        return partRouteDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_part_route_detail, container, false);
        // The presenter's constructor calls setPresenter on this view, so the field is set twice
        // to the same object; it must exist before any bottom bar click or the detail call below.
        presenter = new PartRouteDetailPresenter(this);

        bottomView = rootView.findViewById(R.id.bottomViewPartRouteDetails);
        textViewTagId = rootView.findViewById(R.id.textViewTagId);
        textViewTriggerLocation = rootView.findViewById(R.id.textViewTriggerLocation);
        textViewPartNumber = rootView.findViewById(R.id.textViewPartNumber);
        textViewInstructions = rootView.findViewById(R.id.textViewInstructions);
        textViewPartRouteDescription = rootView.findViewById(R.id.textViewPartRouteDescription);
        textViewPartRouteNumber = rootView.findViewById(R.id.textViewPartRouteNumber);
        // Slots 0, 1 and 2: request, assign / unassign and hold / clear hold.
        bottomView.addBottomItemView(R.drawable.ic_request_initial, BottomView.REQUEST_INITIAL);
        bottomView.addBottomItemView(R.drawable.ic_assign_inicial, BottomView.ASSIGN_INITIAL);
        bottomView.addBottomItemView(R.drawable.ic_hold_final_button_35dp, BottomView.HOLD);
        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer itemId) {
                switch(itemId) {
                    case BottomView.REQUEST_INITIAL:
                        //Request
                        showConfirmRequestDialog();
                        break;
                    case BottomView.ASSIGN_INITIAL:
                        // Slot 1 toggles on asigned: when assigned it offers to unassign,
                        // otherwise it opens the tag assignment screen, whose answer comes back in
                        // onActivityResult.
                        if(asigned){
                            showUnassignPartRouteDialog();
                        }else{
                            TagAssignationActivity.launch(PartRouteDetailFragment.this);
                        }
                        //Assign
                        break;
                    case BottomView.HOLD:
                        // Slot 2 works the same way on holded, so each tap offers the opposite of
                        // the current hold state.
                        if (holded) {
                            showUnHoldConfirmationDialog();
                        }
                        else {
                            showHoldConfirmationDialog();
                        }
                        //Hold / clear hold
                        break;
                }
            }
        });

        //make call to detail part route
        presenter.getPartRouteDetail(getContext(), getArguments().getString(PART_ROUTE_NUMBER_ARG));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed: a cancelled result or another request code leaves the assign
        // flag and icon unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == TagAssignationActivity.TAG_ASSIGNATION_RESULT){
            asigned = true;
            // Index 1 is the assign slot because it was the second item added to the bottom bar.
            bottomView.changeIcon(R.drawable.ic_assign_final, 1);
        }
    }

    private void showHoldConfirmationDialog(){
        new MaterialDialog.Builder(getContext())
                .title(R.string.change_status)
                .iconRes(R.drawable.ic_information)
                .content(R.string.hold_confirmation_status)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the flag and the slot 2 icon change here; the two hold dialogs flip
                        // the same pair of values back and forth.
                        holded = true;
                        bottomView.changeIcon(R.drawable.ic_hold_begin_button, 2);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    private void showUnHoldConfirmationDialog(){
        new MaterialDialog.Builder(getContext())
                .title(R.string.change_status)
                .iconRes(R.drawable.ic_information)
                .content(R.string.unhold_confirmation_status)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Restores the icon the hold slot was created with, so the bar looks as it
                        // did before the hold.
                        holded = false;
                        bottomView.changeIcon(R.drawable.ic_hold_final_button_35dp, 2);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows a series of dialog to unassign the currently selected part route.
     */
    private void showUnassignPartRouteDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.unassign)
                .iconRes(R.drawable.ic_information)
                .content(R.string.unassign_part_route_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The flag and icon are reset before the success dialog opens, so a later
                        // tap on slot 1 launches tag assignment again.
                        asigned = false;
                        bottomView.changeIcon(R.drawable.ic_assign_inicial, 1);
                        showUnassignedSuccessfullyDialog();
                    }
                })
                .show();
    }

    private void showUnassignedSuccessfullyDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.unassigned)
                .iconRes(R.drawable.ic_completed)
                .content(R.string.unassigned_complete_message)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Shows a confirmation dialog to make sure the user
     * wants to actually request the part route.
     */
    private void showConfirmRequestDialog() {
        new MaterialDialog.Builder(getContext())
                .title(R.string.request)
                .iconRes(R.drawable.ic_information)
                .content(R.string.perform_request_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //Call request part route restful service
                        if (currentPartRoute != null) {
                            // Sends the part route id from the loaded detail, not the number from
                            // the arguments. If the detail never loaded, OK just closes the dialog
                            // and no request is made.
                            presenter.requestPartRoute(getContext(), currentPartRoute.getPartRouteId());
                        }

                    }
                })
                .show();
    }

    /**
     * Shows an informational dialog to let the user know the
     * operation has been successful and the part is on the way.
     * @param message message to be shown.
     */
    private void showRequestCompleteDialog(String message) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.request)
                .iconRes(R.drawable.ic_completed)
                .content(message)
                .positiveText(R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                })
                .show();
    }

    @Override
    public void setPresenter(PartRouteDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void populatePartRouteDetail(PartRouteDetail currentPartRoute) {
        // The presenter only forwards details whose success flag is true. This branch still checks
        // it, and on false it clears currentPartRoute so no request can use stale data.
        if (currentPartRoute.isSuccess()) {
            this.currentPartRoute = currentPartRoute;
            // Each field goes through getParsedString, so a missing value shows the not-assigned
            // text instead of a blank label.
            textViewPartRouteNumber.setText(getParsedString(String.valueOf(currentPartRoute.getPartRouteNumber())));
            textViewTagId.setText(getParsedString(currentPartRoute.getTagID()));
            textViewTriggerLocation.setText(getParsedString(currentPartRoute.getTriggerLocation()));
            textViewPartNumber.setText(getParsedString(currentPartRoute.getPartNumber()));
            textViewPartRouteDescription.setText(getParsedString(currentPartRoute.getDescription()));
            textViewInstructions.setText(getParsedString(currentPartRoute.getInstructions()));
        }
        else {
            this.currentPartRoute = null;
            responseFailed(getString(R.string.failed_to_response));
        }

    }

    /**
     * Replaces empty or null {@param str} with 'Not assigned'.
     * @param str string to replace.
     * @return the {@param str} if it isn't null, nor empty,
     * otherwise it returns 'Not assigned' string.
     */
    private String getParsedString(String str) {
        // For example, null and "" both give the not_assigned_abr resource, while "A12" is
        // returned unchanged.
        return (str != null && !str.isEmpty()) ? str : getString(R.string.not_assigned_abr);
    }

    @Override
    public void finishView() {
        // Server callbacks can arrive after the fragment is detached, when getActivity() would be
        // null; in that case nothing is finished.
        if (isAdded()) {
            getActivity().finish();
        }
    }

    @Override
    public void responseFailed(String message) {
        // getResources() on a detached fragment throws, so a late failure callback is dropped
        // without showing anything.
        if(!isAdded()){
            return;
        }

        // The presenter's message is joined to the retry hint with a comma, for example
        // "<message>, <please_try_again>".
        showToast(message + ", " + getResources().getString(R.string.please_try_again));
    }

    @Override
    public void requestPartSuccess(String message) {
        showRequestCompleteDialog(message);
    }

    @Override
    public boolean isActive() {
        // Always true, whatever the fragment's lifecycle state.
        return true;
    }
}
