/*
 * Base for list screens. initializeRecycler binds the swipe container, empty view and recycler
 * from the content layout and picks a layout manager; the other helpers toggle the swipe spinner
 * and the empty view. initializeRecycler must run after setContentView and before the other
 * helpers, because they all use the fields it sets.
 */
package com.syrimex.flow.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrimex.flow.R;

public class BaseListActivity extends BaseActivity {

    protected View emptyView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected RecyclerScrollDetector scrollDetector;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected void initializeRecycler(Integer columnsSize, boolean setFixedSize) {

        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recyclerViewList);
        if (setFixedSize) {
            recyclerView.setHasFixedSize(true);
        }
        // For example, 3 gives a three-column grid, while 1 or less gives a vertical list.
        // GridLayoutManager extends LinearLayoutManager, so one field can hold either.
        if (columnsSize > 1) {
            layoutManager = new GridLayoutManager(this, columnsSize);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    protected void showProgress(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    protected void showEmptyView(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void setDecorator() {
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    protected void hideEmptyView() {
        showEmptyView(false);
    }

    /**
     * Fills the empty view's text and image before making it visible; it stays shown until
     * hideEmptyView is called.
     */
    protected void showEmptyViewWithUI(int image, int message) {
        TextView textViewEmpty = emptyView.findViewById(R.id.textViewEmptyView);
        ImageView imageViewEmpty = emptyView.findViewById(R.id.imageViewEmptyView);
        textViewEmpty.setText(message);
        imageViewEmpty.setImageResource(image);
        showEmptyView(true);
    }

}
