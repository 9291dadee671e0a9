/*
 * Lists exception entries for a delivery, lets the user pick one, and posts the choice to the
 * server through the presenter. launchForResult packs the inputs into the intent. onCreate reads
 * them back and asks the presenter for the list, which arrives through addItems. Tapping an item
 * builds an ExceptionCoditionPostRequest and may ask for a delivered quantity in a dialog. The
 * request is then posted once, or once for each selected delivery in batch mode. The presenter
 * reports back through checkForNextAction, exceptionConditionFailed or
 * exceptionConditionForDeliveriesSelected, and the screen closes through returnResult with the
 * outcome.
 */
package com.syrimex.flow.exception.condition;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.Exception;
import com.syrimex.flow.rest.Exception.ExceptionCoditionPostRequest;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.DividerItemDecoration;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.adapter.ExceptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExceptionSelectionActivity extends BaseActivity implements  ExceptionSelectionContract.View {

    private ExceptionSelectionContract.Presenter presenter;
    private ExceptionAdapter adapter;
    private Integer deliveryId;
    private boolean isDelivery;
    private Integer deliveryQuantity;
    private Integer quantitySelected;
    /**
     * Number of delivery ids in batch mode. It is set only when isDeliveryList is true and is the
     * starting count for exceptionConditionForDeliveriesSelected.
     */
    private Integer countDelivery;
    private boolean isDeliveryList;
    private boolean isExceptionDeliveryList;
    Activity activity;
    private ArrayList<Integer> deliveryIds = new ArrayList<>();
    /**
     * Built when an item is tapped. The quantity step fills it in, and in batch mode each delivery
     * id is written into it in turn. Every method that posts assumes it has already been built.
     */
    private ExceptionCoditionPostRequest exceptionCoditionPostRequest;

    public static final String IS_DELIVERY_LIST = "isDeliveryList";
    public static final String IS_EXCEPTION_DELIVERY_LIST = "isExceptionDeliveryList";

    private LinearLayout llEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_selection);
        setupToolbar(R.string.exceptions);
        // presenter is assigned only in setPresenter, so the start call at the end of onCreate
        // depends on this constructor having called it.
        new ExceptionSelectionPresenter(this);

        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity = this;
        // When extras are missing the defaults apply: deliveryId 0, quantity -1, and both flags
        // false.
        deliveryId = getIntent().getIntExtra("deliveryId", 0);
        isDelivery = getIntent().getBooleanExtra("isDelivery", false);
        deliveryQuantity = getIntent().getIntExtra("quantity", -1);
        isDeliveryList = getIntent().getBooleanExtra(IS_DELIVERY_LIST, false);
        isExceptionDeliveryList = getIntent().getBooleanExtra(IS_EXCEPTION_DELIVERY_LIST, false);
        if(isDeliveryList){
            // getIntegerArrayListExtra returns null when the extra is absent, so batch mode needs
            // launchForResult to supply the list.
            deliveryIds = getIntent().getIntegerArrayListExtra("deliveryIds[]");
            countDelivery = deliveryIds.size();
        }

        llEmptyView = findViewById(R.id.ll_empty_view);
        // The loading state stays visible until addItems, showEmptyItems or showUnexpectedError
        // hides it.
        showProgressbar(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerViewExceptions);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExceptionAdapter(this);

        final String userName = PreferencesHelper.getString("username", this);

        adapter.setListener(new BaseRecyclerView.RecyclerListener<Exception>() {
            @Override
            public void onObjectSelectListener(int position, final Exception item) {

                // Each tap starts a fresh request with entered quantity "0". exceptionStart fills
                // in the real quantity later.
                exceptionCoditionPostRequest = new ExceptionCoditionPostRequest(userName,deliveryId.toString(), item.getIdException(), "0",isDelivery,item.getDeliveryQuantity(),item.getNotificationOnly());

                // An item that needs a delivered quantity opens the quantity dialog, but only when
                // its quantity is positive; with zero or less the tap does nothing more. Any other
                // item is posted straight away with quantity 0.
                if (item.getDeliveryQuantity()) {
                    if(item.getQuantity() > 0) {
                        exceptionQuantitySelection(item.getQuantity(), item.getName());
                    }
                } else {
                    exceptionStart(0 ,item.getName());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        presenter.start(getApplicationContext(), deliveryId);
    }

    /**
     * Stores the entered quantity, using "0" when it is null. It then posts for this delivery
     * alone or, in batch mode, starts the countdown over all selected ids.
     */
    public void exceptionStart(Integer quantity, String name){
        if(quantity != null){
            exceptionCoditionPostRequest.setEnteredDeliveredQty(quantity.toString());
        }else{
            exceptionCoditionPostRequest.setEnteredDeliveredQty("0");
        }

        if (isDeliveryList){
            exceptionConditionForDeliveriesSelected(countDelivery);
        }else{
            // Single mode posts with isDeliveryPicked false and count 0. The list is cleared while
            // the reply is awaited.
            presenter.post(getBaseContext(),exceptionCoditionPostRequest,false,0);
            showProgressbar(true);
            adapter.clear();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside it, with a spinner of quantities.
     * Pressing OK passes the last spinner choice to exceptionStart; Cancel only dismisses the
     * dialog.
     */
    public void exceptionQuantitySelection(Integer quantity, String name){
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.delivered_quantity)
                .customView(R.layout.scripting_quantity_layout, true)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        exceptionStart(quantitySelected,name);
                    }
                })
                .negativeText(R.string.cancel);

        MaterialDialog dialog = dialogBuilder.cancelable(false).show();
        View view = dialog.getCustomView();

        String dialogContent = String.format(getString(R.string.scripting_dialog_quantity_selection), name);
        // Html.fromHtml with a mode flag exists from API 24 (N), so older devices use the
        // one-argument form.
        Spanned dialogText = Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N ? Html.fromHtml(dialogContent, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml( dialogContent );

        TextView textViewTitle = view.findViewById(R.id.scriptingTextContent);
        Spinner spinnerQuantity = view.findViewById(R.id.spinnerScriptingQuantity);

        textViewTitle.setText(dialogText);

        // quantity must be positive here because it sizes the array. The item listener only calls
        // this method when it is.
        String[] arraySpinner = new String[quantity];
        int aux = quantity;

        // Options are listed from the full quantity down to 1
        for(int i = 0; i < quantity; i++){
            arraySpinner[i] = aux + "";
            aux--;
        }

        ArrayAdapter<String> quantitySpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, arraySpinner);
        quantitySpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerQuantity.setAdapter(quantitySpinnerAdapter);
        spinnerQuantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to the value shown. With quantity 4 the options are 4, 3,
                // 2, 1, so position 1 gives 4 - 1 = 3.
                quantitySelected = quantity - position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void addItems(List<Exception> items) {
        showProgressbar(false);
        // In batch mode each exception's quantity is replaced by the quantity passed at launch, so
        // the dialog offers that same range for every item.
        if(isDeliveryList){
            for (Exception e: items) {
                e.setQuantity(deliveryQuantity);
                adapter.addNormalObject(e);
            }
        }else
            adapter.addNormalObjects(items);
    }

    @Override
    public void resetScreen() {
        adapter.clear();
    }

    @Override
    public void setPresenter(ExceptionSelectionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Always returns true, so any isActive check on this view passes.
        return true;
    }

    @Override
    public void showEmptyItems() {
        showProgressbar(false);
        showToast(R.string.nothing_to_display);
    }

    @Override
    public void showUnexpectedError() {
        showProgressbar(false);
        showToast(R.string.unexpected_error_happened);
    }

    public static void launchForResult(Activity activity,int requestCode, Integer deliveryId, boolean isDelivery, int deliveryQuantity, boolean isDeliveryList, boolean isExceptionDeliveryList, ArrayList<Integer> deliveryIds){
        Intent intent = new Intent(activity, ExceptionSelectionActivity.class);
        intent.putExtra("deliveryId", deliveryId);
        intent.putExtra("isDelivery", isDelivery);
        intent.putExtra("quantity", deliveryQuantity);
        intent.putExtra(IS_DELIVERY_LIST, isDeliveryList);
        intent.putExtra(IS_EXCEPTION_DELIVERY_LIST, isExceptionDeliveryList);
        intent.putIntegerArrayListExtra("deliveryIds[]",deliveryIds);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * On success the two flags are added to the intent that started this activity, and that intent
     * is returned as the result. Any other code returns no data. The activity is finished in both
     * cases.
     */
    public static void returnResult(Activity activity, int result, boolean boolDeliveryQuantity, boolean boolNotificationOnly){
        if (result == RESULT_OK) {
            Intent intent = activity.getIntent();
            intent.putExtra("boolDeliveryQuantity", boolDeliveryQuantity);
            intent.putExtra("boolNotificationOnly", boolNotificationOnly);
            activity.setResult(result,intent);
        } else {
            activity.setResult(result);
        }
        activity.finish();
    }

    @Override
    public void checkForNextAction(ExceptionCoditionPostRequest request) {
        showProgressbar(false);
        returnResult(this, RESULT_OK, request.getBoolDeliveryQuantity(), request.getBoolNotificationOnly());
    }

    @Override
    public void exceptionConditionFailed(String message) {
        showProgressbar(false);
        // An empty message falls back to the generic error toast. The screen is then closed as
        // cancelled.
        if (message.isEmpty()) {
            showUnexpectedError();
        } else {
            showToast(message);
        }
        returnResult(activity, RESULT_CANCELED, false, false);
        finish();
    }

    /**
     * The loading state is shown by making ll_empty_view visible and hidden by setting it to GONE.
     */
    public void showProgressbar(boolean show){
        if(show){
            llEmptyView.setVisibility(View.VISIBLE);
        }else{
            llEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void exceptionConditionForDeliveriesSelected(int count) {
        count--;

        if(count > -1){
            exceptionCoditionPostRequest.setDeliveryId(deliveryIds.get(count).toString());
            presenter.post(getBaseContext(),exceptionCoditionPostRequest,true,count);
            showProgressbar(true);
            adapter.clear();
        }else {
            showProgressbar(false);
            returnResult(activity,RESULT_OK,exceptionCoditionPostRequest.getBoolDeliveryQuantity(),exceptionCoditionPostRequest.getBoolNotificationOnly());
            // Once the whole batch has been posted, the pending list held by CheckedListHelper is
            // emptied.
            CheckedListHelper.getInstance().getListMaterialDeliveryPending().clear();
            finish();
        }
    }
}
