/*
 * Lists assets in a refreshable recycler and lets the user filter them by tag, asset id, keyword
 * and asset type from a bottom sheet, or open an asset's detail screen by scanning its code.
 * Searches go to the presenter, which calls back into the View methods here with results, empty
 * states, errors and the asset-id prefix that scans are checked against. Scans arrive by two
 * routes: a handheld scanner, created only when the device is set as handheld, and keystrokes
 * typed into a hidden, focused entry field. A presenter must be attached before the view is
 * created, since onViewCreated already asks it for asset types.
 */
package com.syrimex.flow.assets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.syrimex.flow.R;
import com.syrimex.flow.assets.detaill.AssetDetailActivity;
import com.syrimex.flow.instrumentation.ExternalBarcodeHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.TimerRetry;
import com.syrimex.flow.instrumentation.scan.ScannerHH;
import com.syrimex.flow.instrumentation.scan.ScannerHHContract;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.model.AssetType;
import com.syrimex.flow.ui.adapter.AssetAdapter;
import com.syrimex.flow.ui.adapter.BaseRecyclerView;
import com.syrimex.flow.ui.fragment.BaseRecyclerFragment;

import java.util.List;

public class AssetsFragment extends BaseRecyclerFragment
		implements AssetsFragmentContract.View, View.OnClickListener, ScannerHHContract.View
{

	private static String TAG = AssetsFragment.class.getSimpleName();
	/**
	 * Null until the first non-empty asset list arrives; while it is null every scan is only
	 * logged and ignored.
	 */
	private String assetIdPrefix = null;
	private TextInputLayout tilTagId, tilAssetId, tilKeyword;
	private Spinner spinnerAssetType;
	private ImageView imageViewCleanTagId, imageViewCleanAssetId,
			imageViewCleanKeyword;
	private AssetAdapter adapter;
	/**
	 * Last submitted filters, shared by the search button and refreshScreen; empty strings mean no
	 * filter, and that is what onStart sends before any search.
	 */
	private String tagId = "", assetId = "", keyword = "", assetTypeId = "";
	private AssetsFragmentContract.Presenter presenter;
	private BottomSheetBehavior<View> mBottomSheetBehavior;
	/**
	 * Created on the first asset-type failure and then reused, so repeated failures restart one
	 * timer instead of stacking several.
	 */
	private TimerRetry timerRetry = null;

	private ScannerHH scannerHH = null;

	/**
	 * Hidden field that receives keystrokes from an external barcode reader; it must hold focus
	 * for scans to reach scannedData.
	 */
	private EditText etHideEntryTextForScan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across calls, so a view recreated from the back stack reuses
		// it instead of inflating again.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_search, container, false);
		}

		initializeRecycler(rootView, 1, true);

		adapter = new AssetAdapter();

		setDecorator();

		adapter.setListener(new BaseRecyclerView.RecyclerListener<Asset>()
		{
			@Override
			public void onObjectSelectListener(int position, Asset object)
			{
				AssetDetailActivity.launch(getActivity(), object.getAssetID());
				// After opening the detail screen, the side panel is hidden and the list is
				// widened to the full width.
				rootView.findViewById(R.id.containerLateral).setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = swipeRefreshLayout.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				swipeRefreshLayout.setLayoutParams(layoutParams);
			}
		});

		recyclerView.setAdapter(adapter);

		// Only handheld devices get the built-in scanner; other devices rely on the hidden entry
		// field.
		if (PreferencesHelper.isHandHeld(getActivity()))
		{
			scannerHH = new ScannerHH();
			scannerHH.setViewBase(AssetsFragment.this);
			scannerHH.createScan(getContext());
		}
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The scan prompt cannot be dismissed without confirming, and confirming loads the
		// unfiltered list.
		showDialog();
		view.findViewById(R.id.linearLayoutAssetSearch).setVisibility(View.VISIBLE);
		mBottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet));
		mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		toolbar.findViewById(R.id.toolbarIconSearch).setVisibility(View.VISIBLE);
		mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState)
			{
				switch (newState)
				{
					case BottomSheetBehavior.STATE_HIDDEN:
						break;
					case BottomSheetBehavior.STATE_EXPANDED:
					{
						((ImageView) toolbar.findViewById(R.id.toolbarIconSearch)).setImageResource(R.drawable.ic_close_black_24dp);
					}
					break;
					// Collapsing hides the keyboard and gives focus back to the hidden scan field,
					// so a reader's keystrokes do not land in a search box.
					case BottomSheetBehavior.STATE_COLLAPSED:
					{
						((ImageView) toolbar.findViewById(R.id.toolbarIconSearch)).setImageResource(R.drawable.ic_search_black_24dp);
						hideKeyboard();
						etHideEntryTextForScan.requestFocus();
					}
					break;
					case BottomSheetBehavior.STATE_DRAGGING:
						break;
					case BottomSheetBehavior.STATE_SETTLING:
						break;
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset)
			{

			}
		});

		toolbarSearchIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
				{
					mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
				else
				{
					mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
			}
		});

		view.findViewById(R.id.buttonStartSearch).setOnClickListener(this);
		spinnerAssetType = view.findViewById(R.id.spinnerAssetType);

		tilTagId = view.findViewById(R.id.textInputTagId);

		tilAssetId = view.findViewById(R.id.textInputAssetId);

		tilKeyword = view.findViewById(R.id.textInputKeyword);

		imageViewCleanKeyword = view.findViewById(R.id.imageViewCleanTextInputKeyword);

		imageViewCleanTagId = view.findViewById(R.id.imageViewCleanTextInputTagId);

		imageViewCleanAssetId = view.findViewById(R.id.imageViewCleanTextInputAssetId);

		imageViewCleanKeyword.setOnClickListener(this);
		imageViewCleanAssetId.setOnClickListener(this);
		imageViewCleanTagId.setOnClickListener(this);

		tilKeyword.getEditText().addTextChangedListener(new ControlTextWatcher(imageViewCleanKeyword, tilKeyword));

		tilTagId.getEditText().addTextChangedListener(new ControlTextWatcher(imageViewCleanTagId, tilTagId));

		tilAssetId.getEditText().addTextChangedListener(new ControlTextWatcher(imageViewCleanAssetId, tilAssetId));

		spinnerAssetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The presenter puts a blank type first, so position 0 yields an empty id, meaning
				// no type filter; this also fires for the initial selection once an adapter is
				// set.
				AssetType assetTypeTmp = (AssetType) parent.getAdapter().getItem(position);
				assetTypeId = assetTypeTmp.getAssetTypeId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// Spinner entries arrive later through addListToSpinner, or a retry is scheduled through
		// addListToSpinnerFailed.
		presenter.getAssetType(getContext());

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshScreen();
			}
		});

		etHideEntryTextForScan = view.findViewById(R.id.etHideEntryTextForScan);
		// TYPE_NULL stops the soft keyboard from opening, while the field still takes key events
		// from an external reader.
		etHideEntryTextForScan.setInputType(InputType.TYPE_NULL);
		etHideEntryTextForScan.requestFocus();
		ExternalBarcodeHelper.supportBarcode(etHideEntryTextForScan, new ExternalBarcodeHelper.Listener()
		{
			@Override
			public void onReadBarcode(String newWord)
			{
				scannedData(newWord);
			}

		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (scannerHH != null)
		{
			scannerHH.resumeScan();
		}
		// Registered here and unregistered in onPause; the two must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(scannerBroadcastRec, new IntentFilter("action_scanner"));
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (scannerHH != null)
		{
			scannerHH.pauseScan();
		}
		getActivity().unregisterReceiver(scannerBroadcastRec);
	}

	@Override
	public void scanValidateCorrect(String data, String symb)
	{

	}

	@Override
	public void scanValidateIncorrect(String data, String symb)
	{

	}

	@Override
	public void scannedData(String data)
	{
		LOGH.d(TAG, "data=" + data);
		// With prefix "AS", a scan "AS123" opens asset "123", "AS" alone shows the does-not-exist
		// toast, and "XY9" shows the invalid-code toast.
		if (assetIdPrefix != null)
		{
			LOGH.d(TAG, "AssetIdPrefix=" + assetIdPrefix);
			if (data.startsWith(assetIdPrefix))
			{
				String assetId = data.substring(assetIdPrefix.length());
				if (!assetId.isEmpty())
				{
					AssetDetailActivity.launch(getActivity(), assetId);
				}
				else
				{
					showToast(R.string.asset_does_not_exist);
				}
			}
			else
			{
				showToast(R.string.asset_code_is_invalid_please_try_again);
			}
		}
		else
		{
			LOGH.d(TAG, "AssetIdPrefix is null");
		}
	}

	/**
	 * An empty field gets weight 10 and no clear icon; a non-empty field shrinks to weight 9 while
	 * the icon is shown beside it.
	 */
	private static void controlIconCleanTextInputLayout(Editable editable, ImageView imageViewCleanTextInputLayout,
			TextInputLayout tilLayoutControl)
	{
		if (editable.length() == 0)
		{
			imageViewCleanTextInputLayout.setVisibility(View.GONE);
			tilLayoutControl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10));
		}
		else
		{
			imageViewCleanTextInputLayout.setVisibility(View.VISIBLE);
			tilLayoutControl.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 9));
		}
	}

	private BroadcastReceiver scannerBroadcastRec = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts can arrive after the fragment is detached, so rootView is touched only
			// while it is added, and text appears only when the debug preference is on.
			if (AssetsFragment.this.isAdded())
			{
				if (PreferencesHelper.getBoolean("PREF_NOTIFICATION_DEBUG", context))
				{
					rootView.findViewById(R.id.tvLogs).setVisibility(View.VISIBLE);
					((TextView) rootView.findViewById(R.id.tvLogs)).setText(intent.getStringExtra("scanner"));
				}
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
		if (mBottomSheetBehavior != null && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
		{
			((ImageView) toolbar.findViewById(R.id.toolbarIconSearch)).setImageResource(R.drawable.ic_close_black_24dp);
		}
		// Runs on every start with the last submitted filters, so the list matches the search form
		// after returning to the screen.
		refreshScreen();
	}

	private void refreshScreen()
	{
		setSubtitleToolbar(getString(R.string.please_wait));
		presenter.getItems(getContext(), false, keyword, assetId, tagId, assetTypeId);
	}

	private void showDialog()
	{
		new MaterialDialog.Builder(getActivity())
				.iconRes(R.drawable.ic_barcode_scan)
				.cancelable(false)
				.limitIconToDefaultSize()
				.title(R.string.assets)
				.content(R.string.scan_asset)
				.positiveText(R.string.ok)
				.onPositive(new MaterialDialog.SingleButtonCallback()
				{
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
					{
						// This loads with no filters, unlike refreshScreen, which reuses the
						// stored filter fields.
						presenter.getItems(getContext());
					}
				})
				.show();
	}

	public void launch(Context context)
	{
		// The presenter's constructor passes itself back through setPresenter, so this call alone
		// wires the two together.
		new AssetsFragmentPresenter(this);
	}

	@Override
	public void addItems(List<Asset> list)
	{
		// Replaces instead of appending, because each search returns the whole list in one
		// response.
		adapter.clear();
		adapter.addNormalObjects(list);
		setSubtitleToolbar(String.format(getString(R.string.items_found), list.size()));
		showProgress(false);
	}

	@Override
	public void resetScreen()
	{
		// Called by the presenter before each request, so old rows vanish and progress shows while
		// it waits.
		adapter.clear();
		hideEmptyView();
		showProgress(true);
	}

	@Override
	public void setPresenter(AssetsFragmentContract.Presenter presenter)
	{
		this.presenter = presenter;
	}

	@Override
	public void showEmptyItems()
	{
		showEmptyViewWithUI(R.drawable.ic_material_pick, R.string.empty_material_pick);
		setSubtitleToolbar(getString(R.string.nothing_to_display));
		showProgress(false);
	}

	@Override
	public void showUnexpectedError()
	{
		showProgress(false);
		showToast(R.string.unexpected_error_happened);
	}

	@Override
	public boolean isActive()
	{
		return isAdded();
	}

	@Override
	public void addListToSpinner(List<AssetType> list)
	{
		ArrayAdapter<AssetType> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAssetType.setAdapter(dataAdapter);
	}

	@Override
	public void notExistDataForSpinner()
	{
		showToast(R.string.not_exist_data_for_asset_type_spinner);
	}

	@Override
	public void addListToSpinnerFailed()
	{
		showToast(R.string.failed_data_for_asset_type_spinner);
		// First failure builds the timer; later failures cancel the running countdown so that the
		// start below begins a fresh wait.
		if (timerRetry == null)
		{
			timerRetry = new TimerRetry(TimerRetry.LONG_TIME)
			{
				@Override
				public void onFinish()
				{
					super.onFinish();
					// Retries only while the fragment is still attached, so a timer that outlives
					// the screen sends no request.
					if (AssetsFragment.this.isActive())
					{
						presenter.getAssetType(getContext());
					}
				}
			};
		}
		else
		{
			timerRetry.cancel();
		}
		if (AssetsFragment.this.isActive())
		{
			timerRetry.start();
		}
	}

	@Override
	public void showMessage(String message)
	{
		showToast(message);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonStartSearch:
			{
				// Collapsing fires the sheet callback that hides the keyboard; the type id is
				// already stored by the spinner listener, so only the text fields are read here.
				mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				tagId = tilTagId.getEditText().getText().toString();
				assetId = tilAssetId.getEditText().getText().toString();
				keyword = tilKeyword.getEditText().getText().toString();
				setSubtitleToolbar(getString(R.string.please_wait));
				presenter.getItems(getContext(), false, keyword, assetId, tagId, assetTypeId);
			}
			break;
			case R.id.imageViewCleanTextInputKeyword:
			{
				// setText also fires this field's watcher, which applies the same icon and weight
				// state.
				tilKeyword.getEditText().setText("");
				imageViewCleanKeyword.setVisibility(View.GONE);
				tilKeyword.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10));
			}
			break;
			case R.id.imageViewCleanTextInputTagId:
			{
				tilTagId.getEditText().setText("");
				imageViewCleanTagId.setVisibility(View.GONE);
				tilTagId.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10));
			}
			break;
			case R.id.imageViewCleanTextInputAssetId:
			{
				tilAssetId.getEditText().setText("");
				imageViewCleanAssetId.setVisibility(View.GONE);
				tilAssetId.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10));
			}
			break;
		}
	}

	@Override
	public void setAssetIdPrefix(String assetIdPrefix)
	{
		this.assetIdPrefix = assetIdPrefix;
	}

	/**
	 * Static, so it holds no reference to the fragment. The same class serves the tag, asset-id
	 * and keyword fields.
	 */
	private static class ControlTextWatcher implements TextWatcher
	{
		ImageView imageViewClean;
		TextInputLayout textInputLayout;

		ControlTextWatcher(ImageView imageViewClean, TextInputLayout textInputLayout)
		{
			this.imageViewClean = imageViewClean;
			this.textInputLayout = textInputLayout;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Runs after every edit, including the clear buttons' setText, so the icon and the
			// weight track whether the field is empty.
			controlIconCleanTextInputLayout(s, imageViewClean, textInputLayout);
		}
	}
}
