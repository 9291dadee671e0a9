/*
 * Lists pending delivery exceptions, copies each tick into the pending-id list held by
 * CheckedListHelper, and runs the bottom-bar actions on that selection. The presenter arrives
 * through setPresenter and is driven from onStart, pull-to-refresh and a Timer that reloads every
 * 30 seconds while the fragment is resumed. Results come back through the View methods (addItems,
 * showEmptyItems, the success and failure callbacks). The selection lives in the helper, not the
 * adapter, so verifyCheckeds reapplies it whenever a fresh list arrives. The void and cancel
 * buttons appear only while the list has items.
 */
package com.syrimex.flow.exceptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.exceptions.part.ExceptionsRequestPartActivity;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragment;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragmentPresenter;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.model.DeliveryException;
import com.syrimex.flow.pick.PickFragment;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.MaterialExceptionAdapter;
import com.syrimex.flow.ui.custom.BottomView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for the select-all checkbox as well as the contract view.
 */
public class ExceptionsFragment extends BaseRecyclerFragment
        implements CheckBox.OnCheckedChangeListener, ExceptionsFragmentContract.View {



    /**
     * Its pending-id list is the selection that the next, void and cancel actions send.
     */
    private CheckedListHelper checkedListHelper;
    private MaterialExceptionAdapter adapter;
    /**
     * A fresh Timer is made on each resume because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer autoUpdate;

    private ExceptionsFragmentContract.Presenter presenter;
    /**
     * Built on the first showProgressDialog call and reused after that.
     */
    private MaterialDialog dialog;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An already inflated view is kept, but a new adapter and listener are attached on every
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pick, container, false);
        }



        initializeRecycler(rootView, 1, true);

        checkedListHelper = CheckedListHelper.getInstance();

        adapter = new MaterialExceptionAdapter();

        setDecorator();

        recyclerView.setAdapter(adapter);

        // Ticking a row adds its id to the shared pending list, and unticking removes it.
        adapter.setListener(new BaseRecyclerView.RecyclerListener<DeliveryException>() {
            @Override
            public void onObjectSelectListener(int index, DeliveryException materialException) {
                //Aqui se agrega o elimina un pick del list global selecionado
                if (materialException.isSelected())
                    checkedListHelper.addElement(checkedListHelper.getListMaterialPickExceptionPending(),
                            materialException.getId());
                else
                    checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(),
                            materialException.getId());
            }
        });

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the header row that holds the select-all checkbox.
        view.findViewById(R.id.example_exception).setVisibility(View.VISIBLE);

        //CheckBoxClicker
        checkBoxAll = view.findViewById(R.id.example_exception).findViewById(R.id.checkboxPartRoute);
        checkBoxAll.setClickable(true);
        // Fires on user taps and also on setChecked calls made in code, whenever the checked state
        // changes.
        checkBoxAll.setOnCheckedChangeListener(this);



        bottomView = rootView.findViewById(R.id.bottomViewMaterialPick);
        // Starts with back and next only; addOrDeleteBottomItemView adds the rest once data
        // arrives.
        bottomView.addBottomItemView(R.drawable.ic_back_button, BottomView.BACK_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_next_exception_button, BottomView.NEXT_EXCEPTION_BUTTON);

        bottomView.setListener(new BottomView.BottomViewItemListener() {
            @Override
            public void onBottomViewItemClicked(Integer id) {
                switch (id) {
                    case BottomView.BACK_BUTTON: // change fragment for PickFragment
                        changeFragmentCurrentForPickFragment();
                        break;
                    case BottomView.NEXT_EXCEPTION_BUTTON: // Start into ExceptionsRequestPartActivity
                        // Ticked ids take priority. With no ticks, every displayed id is sent:
                        // three rows shown and none ticked sends all three ids. With an empty
                        // list, the delivery exceptions screen opens.
                        if(!checkedListHelper.getListMaterialPickExceptionPending().isEmpty()){
                            ExceptionsRequestPartActivity.launch(getActivity(), checkedListHelper.getListMaterialPickExceptionPending());
                        }
                        else {
                            ArrayList<Integer> deliveriesId = getDeliveriesIdNoSelections();
                            if(!deliveriesId.isEmpty()){
                                ExceptionsRequestPartActivity.launch(getActivity(), deliveriesId);
                            }else{
                                changeFragmentCurrentForExceptionDeliveryFragment();
                            }
                        }
                        break;
                    case BottomView.VOID_INITIAL: //Void all checked exceptions
                        // Voiding asks for confirmation first; with nothing ticked, only a notice
                        // is shown.
                        if(!checkedListHelper.getListMaterialPickExceptionPending().isEmpty())
                            showDialogVoidExceptions();
                        else
                            showNoItemsSelected();
                        break;
                    case BottomView.CANCEL_BUTTON: //Cancel exception request
                        // Cancel goes straight to the presenter with no confirmation dialog.
                        if(!checkedListHelper.getListMaterialPickExceptionPending().isEmpty())
                            presenter.doCancelException(getContext(), checkedListHelper.getListMaterialPickExceptionPending());
                        else
                            showNoItemsSelected();
                        break;
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshScreen();
            }
        });



    }

    private void changeFragmentCurrentForPickFragment() {
        PickFragment pickFragment = new PickFragment();
        pickFragment.launch(getContext());
        changeFrameContent(pickFragment, R.id.content_frame, true);
    }

    private void changeFragmentCurrentForExceptionDeliveryFragment() {
        ExceptionsDeliveryListFragment deliveryListFragment = new ExceptionsDeliveryListFragment();
        // A presenter is built for the new fragment before it goes into the content frame; the
        // instance is not kept here.
        new ExceptionsDeliveryListFragmentPresenter(deliveryListFragment);
        changeFrameContent(deliveryListFragment, R.id.content_frame, true);
    }



    @Override
    public void onStart() {
        super.onStart();
        // "Please wait" stays until addItems or showEmptyItems replaces the subtitle.
        setSubtitleToolbar(getString(R.string.please_wait));

        presenter.start(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        autoUpdateScreen();

    }

    @Override
    public void onPause() {


        // Stops the periodic reload while the fragment is not in the foreground; onResume starts a
        // new timer.
        autoUpdate.cancel();

        super.onPause();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        bottomView.clean();
    }

    /**
     * Con este metodo se crea el autoUpdate, que se estara ejecutando en un Timer
     * solo en el Caso especial de que el usuario no presione el boton de refrescar se estara haciendo el refresh en background
     * en el tiempo que se haya especificardo en el Timer
     */
    private void autoUpdateScreen() {
        // Initial delay 0 gives an immediate reload on resume, then one every 30000 ms; the task
        // runs on the timer's thread, so the refresh is posted to the UI thread.
        autoUpdate = new Timer();
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Se hace el refresh en el hilo de la UI
                        refreshScreen();


                    }
                });
            }
        },0L, 30000L);
    }

    /**
     * Takes every item in the adapter, ticked or not, in adapter order.
     */
    private ArrayList<Integer> getDeliveriesIdNoSelections() {
        ArrayList<Integer> deliveriesId = new ArrayList<>();
        for(DeliveryException deliveryException : adapter.getAllItems()){
            deliveriesId.add(deliveryException.getId());
        }
        return deliveriesId;
    }

    private void showDialogVoidExceptions(){
        new MaterialDialog.Builder(getContext())
                .content(R.string.void_exception_message)
                .positiveText(R.string.void_button)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining still reloads the list before closing the dialog.
                        refreshScreen();
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Sends the whole pending list to be voided; the presenter's answer
                        // arrives through voidExceptionsSuccessfully or failedToResponse.
                        presenter.doVoidExceptions(getContext(), checkedListHelper.getListMaterialPickExceptionPending());
                    }
                })
                .show();
    }

    private void refreshScreen() {

        // Same sequence as onStart, but it calls getItems instead of start.
        setSubtitleToolbar(getString(R.string.please_wait));
        presenter.getItems(getContext());
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Applies the header box's state to every row through the adapter.
        adapter.checkAll(isChecked);
    }

    @Override
    public void addItems(List<DeliveryException> items) {


        // Each load replaces the list rather than appending to it.
        adapter.clear();


        adapter.addNormalObjects(verifyCheckeds(items));


        // The bar is rebuilt on every load, so void and cancel disappear when a reload returns no
        // items.
        if(items.size()>0)
            addOrDeleteBottomItemView(true);
        else
            addOrDeleteBottomItemView(false);

        setSubtitleToolbar(String.format(getString(R.string.items_found), items.size()));
        showProgress(false);

        // A single result is auto-selected: one row arrives, so both the header box and that row
        // are checked.
        if (items.size() == 1) {
            checkBoxAll.setChecked(true);
            adapter.checkAll(true);
        }

    }

    /**
     * Marks each item whose id is already in the pending list, then sets the header box. The box
     * is checked only when the list is non-empty and its size equals the pending list's size: 3
     * items against 3 pending ids checks it, and 3 against 2 clears it.
     */
    private List<DeliveryException> verifyCheckeds(List<DeliveryException> items){

        for(DeliveryException deliveryException : items){
            if(checkedListHelper.verifyExistElement(checkedListHelper.getListMaterialPickExceptionPending(), deliveryException.getId())){
                deliveryException.setSelected(true);
            }
        }

        //SetCheckBoxExample

        if(items.size() != 0 && items.size() == checkedListHelper.getListMaterialPickExceptionPending().size()){
            checkBoxAll.setChecked(true);
        }else{
            checkBoxAll.setChecked(false);
        }

        return items;
    }

    @Override
    public void resetScreen() {
        // Clears the rows and any empty view, then shows the progress indicator until results
        // arrive.
        adapter.clear();
        hideEmptyView();
        showProgress(true);


    }

    @Override
    public void setPresenter(ExceptionsFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyItems() {

        // Drops the void and cancel buttons, since there is nothing to act on.
        addOrDeleteBottomItemView(false);

        showEmptyViewWithUI(R.drawable.icon_exception, R.string.nothing_to_display);

        setSubtitleToolbar(getString(R.string.nothing_to_display));
        showProgress(false);
    }

    @Override
    public void showUnexpectedError() {

        showProgress(false);
        showToast(R.string.unexpected_error_happened);

    }

    @Override
    public boolean isActive() {
        // The view counts as active only while the fragment is attached to an activity.
        return isAdded();
    }

    @Override
    public void showProgressDialog(boolean show) {
        // The builder's show() displays the dialog as it is created, so a first call with false
        // shows it and then dismisses it at once.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getContext())
                    .title(R.string.exceptions)
                    .content(R.string.please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(true)
                    .show();
        }
        if (show) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void beginExceptionDeliverySuccessfully() {
        showProgressDialog(false);

        // Closes the progress dialog before switching the content frame to the delivery list.
        changeFragmentCurrentForExceptionDeliveryFragment();


    }

    @Override
    public void cancelElementsSuccessfully() {
        showProgressDialog(false);
        // Reloads so that cancelled entries leave the list.
        refreshScreen();
    }

    @Override
    public void voidExceptionsSuccessfully() {
        showProgressDialog(false);
        refreshScreen();
    }

    @Override
    public void failedToResponse(String msg) {
        // The list is reloaded before the message; an empty message gives the generic error toast,
        // and any other text is shown as given.
        refreshScreen();
        showProgressDialog(false);
        if (msg.isEmpty()) {
            showUnexpectedError();
        } else {
            showToast(msg);
        }
    }



    /**
     * Clears the bar and re-adds back and next every time; addAll adds void and cancel after them.
     */
    public void addOrDeleteBottomItemView(boolean addAll) {

        bottomView.clean();

        bottomView.addBottomItemView(R.drawable.ic_back_button, BottomView.BACK_BUTTON);
        bottomView.addBottomItemView(R.drawable.ic_next_exception_button, BottomView.NEXT_EXCEPTION_BUTTON);

        if(addAll) {
            bottomView.addBottomItemView(R.drawable.ic_void_initial, BottomView.VOID_INITIAL);
            bottomView.addBottomItemView(R.drawable.ic_cancel_button, BottomView.CANCEL_BUTTON);
        }
    }


}
