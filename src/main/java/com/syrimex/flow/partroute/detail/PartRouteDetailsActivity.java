/*
 * Hosts PartRouteDetailFragment for a single part route, with a back arrow in the toolbar that
 * closes the screen. The part route number travels from launch into the intent extras and then
 * into the fragment arguments, under the fragment's own key.
 */
package com.syrimex.flow.partroute.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syrimex.flow.R;
import com.syrimex.flow.ui.BaseActivity;

public class PartRouteDetailsActivity extends BaseActivity {

    /**
     * Launches a new instance of {@link PartRouteDetailsActivity}
     * @param activity activity used to launch the new activity.
     * @param partRouteNumber Part route number
     */
    public static void launch(Activity activity, String partRouteNumber) {
        Intent intent = new Intent(activity, PartRouteDetailsActivity.class);
        // The fragment's key is reused for the extra so onCreate can read it back with the same
        // constant.
        intent.putExtra(PartRouteDetailFragment.PART_ROUTE_NUMBER_ARG, partRouteNumber);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setTitleFromResource(R.string.title_activity_part_route_details);

        ImageView toolbarPrimaryIcon = toolbar.findViewById(R.id.toolbarPrimaryIcon);
        toolbarPrimaryIcon.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        toolbarPrimaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go back
                finish();
            }
        });

        // Replacing rather than adding means that if the activity is recreated, any existing
        // fragment in the container is swapped for a fresh one built from the same intent extra.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerActivity, PartRouteDetailFragment.newInstance(getIntent().getStringExtra(PartRouteDetailFragment.PART_ROUTE_NUMBER_ARG)))
                .commit();
    }
}
