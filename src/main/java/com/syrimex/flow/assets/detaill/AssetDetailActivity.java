/*
 * Hosts the asset detail screen. `launch` passes an asset number as the "assetId" extra, and
 * `onCreate` hands that same extra to `AssetDetailFragment`, which does the loading and display.
 * The toolbar's primary icon is set to a back arrow, and tapping it finishes the activity.
 */
package com.syrimex.flow.assets.detaill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.syrimex.flow.R;
import com.syrimex.flow.ui.BaseActivity;

public class AssetDetailActivity extends BaseActivity {

	public static void launch(Activity activity, String assetNumber) {
		Intent intent = new Intent(activity, AssetDetailActivity.class);
		// The extra key must match the one read in `onCreate`; `AssetDetailFragment.launch` writes
		// the same key.
		intent.putExtra("assetId", assetNumber);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.containerActivity,
				AssetDetailFragment.newInstance(getIntent().getStringExtra("assetId"))).commit();
		setTitleAndIconFromResource(R.string.asset_detail, R.drawable.ic_arrow_back_black_24dp);
		toolbarPrimaryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
