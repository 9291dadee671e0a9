/*
 * Lets the user search assets by tag id, asset id, keyword and asset type, and pick one as the
 * assigned rack for material picking. onCreate wires the views and creates the presenter, which
 * registers itself through setPresenter. The presenter then loads the type spinner, and onStart
 * loads the list with the current filters. Presenter callbacks fill the adapter, show or hide the
 * ll_empty_view panel and collapse the search panel. Selecting a row opens a confirmation dialog;
 * its OK stores the asset's two values in AssetHelper and finishes with RESULT_OK.
 */
package com.syrimex.flow.pick.part.Asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.AssetHelper;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.TimerRetry;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.model.AssetType;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.DividerItemDecoration;
import com.syrimex.flow.ui.adapter.AssetAdapter;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;

import java.util.List;

public class AssetActivity extends BaseActivity implements AssetContract.View, View.OnClickListener {

	private AssetContract.Presenter presenter;
	private Spinner spinnerAssetType;
	private TextInputLayout tilTagId, tilAssetId, tilKeyword;
	private Button btnExpandableSearch, btnStartSearch;
	private ImageView imageViewCleanTagId, imageViewCleanAssetId, imageViewCleanKeyword;
	private ExpandableRelativeLayout expandableSearch;
	private LinearLayout llEmptyView;
	private AssetAdapter adapter;
	private AssetHelper assetHelper;
	/**
	 * Tracks whether the button opened the search panel. inicializeVariables toggles the panel
	 * once at setup while this stays false, and the button and closeExpandableLayout keep it in
	 * step afterwards.
	 */
	boolean isExpandable = false;
	/**
	 * Filters of the last search, all empty strings at first. The search button copies the text
	 * fields into them, and each onStart reuses them, so returning to the screen repeats that
	 * search. assetTypeId instead follows the spinner selection as soon as it changes.
	 */
	private String tagId = "", assetId = "", keyword = "", assetTypeId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_pick_request_part);
		setupToolbar(R.string.assets);
		// Must run before any presenter call: the constructor passes itself to setPresenter, which
		// fills the presenter field used below and in onStart.
		new AssetPresenter(this);
		toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultActivity(Activity.RESULT_OK);
				finish();
			}
		});
		assetHelper = AssetHelper.getInstance();
		findViewById(R.id.linearLayoutAssetSearch).setVisibility(View.VISIBLE);
		inicializeVariables();
		addFunctionToComponentLayout();
		// Shows the ll_empty_view panel while the first load is pending. addItems, showEmptyItems
		// and showUnexpectedError hide it again.
		showProgressbar(true);
		RecyclerView recyclerView = findViewById(R.id.recyclerViewAsset);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new AssetAdapter();
		adapter.setListener(new BaseRecyclerView.RecyclerListener<Asset>() {
			@Override
			public void onObjectSelectListener(int position, Asset asset) {
				// getAssetID becomes the code shown in the dialog and stored as the rack, and
				// getAssetId becomes the stored id.
				showDialogScriptingConfirmationMagRack(asset.getAssetID(), asset.getAssetId());
			}
		});
		recyclerView.setAdapter(adapter);
		// Only the spinner types are requested here; the item list is requested from onStart,
		// which runs after onCreate.
		presenter.getAssetType(getBaseContext());
	}

	private void addFunctionToComponentLayout() {
		imageViewCleanKeyword.setOnClickListener(this);
		imageViewCleanAssetId.setOnClickListener(this);
		imageViewCleanTagId.setOnClickListener(this);
		tilKeyword.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				controlIconCleanTextInputLayout(s, imageViewCleanKeyword, tilKeyword);
			}
		});
		tilTagId.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				controlIconCleanTextInputLayout(s, imageViewCleanTagId, tilTagId);
			}
		});
		tilAssetId.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				controlIconCleanTextInputLayout(s, imageViewCleanAssetId, tilAssetId);
			}
		});
		btnExpandableSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: a first press with the flag false calls expand and sets the flag to true;
				// the next press calls toggle and sets it back to false.
				if (isExpandable) {
					expandableSearch.toggle();
				} else {
					expandableSearch.expand();
				}
				isExpandable = !isExpandable;
			}
		});
		btnStartSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text fields are copied into the fields so that onStart can repeat this
				// search later; assetTypeId already holds the spinner choice.
				tagId = tilTagId.getEditText().getText().toString();
				assetId = tilAssetId.getEditText().getText().toString();
				keyword = tilKeyword.getEditText().getText().toString();
				presenter.getItems(getBaseContext(), false, keyword, assetId, tagId, assetTypeId);
			}
		});
		spinnerAssetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				// The items are AssetType objects from addListToSpinner, including the blank entry
				// the presenter puts first.
				AssetType assetType = (AssetType) adapterView.getAdapter().getItem(position);
				assetTypeId = assetType.getAssetTypeId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void inicializeVariables() {
		llEmptyView = findViewById(R.id.ll_empty_view);
		expandableSearch = findViewById(R.id.expandableSearch);
		expandableSearch.toggle();
		btnExpandableSearch = findViewById(R.id.buttonExpandableSearch);
		btnStartSearch = findViewById(R.id.buttonStartSearch);
		spinnerAssetType = findViewById(R.id.spinnerAssetType);
		tilTagId = findViewById(R.id.textInputTagId);
		tilAssetId = findViewById(R.id.textInputAssetId);
		tilKeyword = findViewById(R.id.textInputKeyword);
		imageViewCleanKeyword = findViewById(R.id.imageViewCleanTextInputKeyword);
		imageViewCleanTagId = findViewById(R.id.imageViewCleanTextInputTagId);
		imageViewCleanAssetId = findViewById(R.id.imageViewCleanTextInputAssetId);
	}

	@Override
	public void onBackPressed() {
		setResultActivity(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including right after onCreate, with the stored filters and the
		// available flag always false. On the first start every filter is an empty string.
		presenter.getItems(getBaseContext(), false, keyword, assetId, tagId, assetTypeId);
	}

	public static void launchStartResult(Activity a) {
		// The caller gets the result under ConstantsHelper.MAG_RACK_LIST. setResult is given only
		// a code, so the chosen rack travels through AssetHelper, not through an Intent.
		a.startActivityForResult(new Intent(a, AssetActivity.class), ConstantsHelper.MAG_RACK_LIST);
	}

	public void setResultActivity(int resultActivity) {
		setResult(resultActivity);
	}

	private static void controlIconCleanTextInputLayout(Editable s, ImageView img, TextInputLayout til) {
		// Trace: empty text hides the clear icon and gives the field weight 10; any text shows the
		// icon and drops the weight to 9, freeing one unit of row weight for the icon beside it.
		if (s.length() == 0) {
			img.setVisibility(View.GONE);
			til.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
		} else {
			img.setVisibility(View.VISIBLE);
			til.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 9f));
		}
	}

	private void closeExpandableLayout() {
		// Collapses only a panel the button opened. With the flag false nothing happens, so a
		// result that arrives while the panel is closed does not toggle it open.
		if (isExpandable) {
			expandableSearch.toggle();
			isExpandable = !isExpandable;
		}
	}

	private void showDialogScriptingConfirmationMagRack(final String codeMagRack, final String idMagRack) {
		// cancelable(false) stops back presses and outside taps from dismissing the dialog, so
		// only OK or Cancel close it. Cancel leaves this screen open.
		new MaterialDialog.Builder(this).title(R.string.attention).content(String.format(getString(R.string.begin_mag_rack_message), codeMagRack))
				.positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {

			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				// Both values go into the AssetHelper singleton before finishing, because the
				// result carries only RESULT_OK.
				assetHelper.setMaterialPickRackAssigned(codeMagRack);
				assetHelper.setMaterialPickRackAssignedId(idMagRack);
				setResultActivity(Activity.RESULT_OK);
				finish();
			}
		}).negativeText(R.string.cancel).cancelable(false).show();
	}

	@Override
	public void addItems(List<Asset> items) {
		// Replaces the list instead of appending, since every request asks for the full list with
		// allList true.
		adapter.clear();
		adapter.addNormalObjects(items);
		showProgressbar(false);
		closeExpandableLayout();
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void resetScreen() {
		adapter.clear();
		showProgressbar(true);
	}

	@Override
	public void setPresenter(AssetContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showEmptyItems() {
		showProgressbar(false);
		closeExpandableLayout();
	}

	@Override
	public void showUnexpectedError() {
		showProgressbar(false);
		presenter.start(this);
	}

	public void showProgressbar(boolean isActive) {
		// Shows or hides the ll_empty_view layout, the only loading indicator this screen changes.
		if (isActive) {
			llEmptyView.setVisibility(View.VISIBLE);
		} else {
			llEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void addListToSpinner(List<AssetType> list) {
		// This local ArrayAdapter feeds only the spinner; the adapter field behind the asset list
		// stays as it is.
		ArrayAdapter<AssetType> adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAssetType.setAdapter(adapter);
	}

	@Override
	public void notExistDataForSpinner() {
		showToast(R.string.not_exist_data_for_asset_type_spinner);
	}

	@Override
	public void addListToSpinnerFailed() {
		showToast(R.string.failed_data_for_asset_type_spinner);
		// Requests the types again TimerRetry.LONG_TIME after each failure, while the screen is open.
		new TimerRetry(TimerRetry.LONG_TIME) {
			@Override
			public void onFinish() {
				// Skips the retry while the screen is finishing, so a closing screen sends no
				// further type requests.
				if (!isFinishing()) {
					presenter.getAssetType(getBaseContext());
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Each clear icon empties its own field. The field's TextWatcher then also sees empty
		// text, and the hide and weight of 10 set here match what controlIconCleanTextInputLayout
		// sets for empty text.
		switch (v.getId()) {
			case R.id.imageViewCleanTextInputKeyword:
				tilKeyword.getEditText().setText("");
				imageViewCleanKeyword.setVisibility(View.GONE);
				tilKeyword.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
				break;
			case R.id.imageViewCleanTextInputAssetId:
				tilAssetId.getEditText().setText("");
				imageViewCleanAssetId.setVisibility(View.GONE);
				tilAssetId.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
				break;
			case R.id.imageViewCleanTextInputTagId:
				tilTagId.getEditText().setText("");
				imageViewCleanTagId.setVisibility(View.GONE);
				tilTagId.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10f));
				break;
		}
	}
}
