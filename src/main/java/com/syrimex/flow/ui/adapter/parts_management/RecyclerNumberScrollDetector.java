/*
 * Watches a RecyclerView's scrolling and asks a listener for further pages of pageSize items, for
 * a layout that shows several columns. On each scroll event it reads counts from the
 * LinearLayoutManager and scales them down by the column count. It fires onScrollDown either when
 * the visible range crosses into a new page or when the end of the loaded items is reached. Every
 * callback first switches loading off, so the caller must call enableLoading() once it has handled
 * the page, or no further callbacks arrive.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.logs.LOGH;

public class RecyclerNumberScrollDetector {

    private static final String TAG = RecyclerScrollDetector.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    private RecyclerBaseListener listener;
    private int pageSize;
    private int columns;
    private int lastPage = 1;
    private boolean isLoading;

    public RecyclerNumberScrollDetector(final RecyclerView recyclerView, int pageSize, int columns, RecyclerBaseListener listener) {
        this.pageSize = pageSize;
        this.columns = columns;
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.listener = listener;
        setListener(recyclerView);
        enableLoading();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int visibleItemCount, totalItemCount, pastVisibleItems;
        // Starts at a value no real item count takes, so the first end-of-list check is never
        // blocked by it.
        int lastTotalItemCount = Integer.MIN_VALUE + 1;
        // Set when the end-of-list check has already asked for the next page, so the page change
        // that follows does not request that page again.
        boolean lastCallFinal = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

            // Counts are reduced by their share per column
            visibleItemCount = visibleItemCount - visibleItemCount / columns;
            // With columns 2, a total of 20 becomes 20 - 10 = 10; columns must be at least 1,
            // since integer division by zero throws.
            totalItemCount = totalItemCount - totalItemCount / columns;
            pastVisibleItems = pastVisibleItems - pastVisibleItems / columns;

            LOGH.d(TAG, String.format("-->visible: %s, total: %s / %d, pastVisible: %s ", visibleItemCount, totalItemCount, lastTotalItemCount, pastVisibleItems));
            // With pastVisible 15, visible 6 and pageSize 20, ceil(21 / 20) gives page 2; on an
            // empty list the first visible position is -1 and visible is 0, giving page 0, which
            // the lastPage > 0 test then skips.
            int currentPage = (int) Math.ceil((float) (pastVisibleItems + visibleItemCount) / (float) pageSize);
            if (isLoading) {
                if (lastPage != currentPage) {
                    lastPage = currentPage;
                    if (lastPage > 0 && !lastCallFinal) {
                        disableLoading();
                        listener.onScrollDown(lastPage, pageSize);
                    }
                    lastCallFinal = false;
                }
                // Fires once per distinct total when the end is reached, and asks for the page
                // after the current one; only while every page so far came back full, as a
                // shorter one was the last.
                if ((pastVisibleItems + visibleItemCount) >= totalItemCount && lastTotalItemCount != totalItemCount
                        && totalItemCount >= lastPage * pageSize) {
                    lastTotalItemCount = totalItemCount;
                    lastCallFinal = true;
                    disableLoading();
                    listener.onScrollDown(lastPage + 1, pageSize);
                }
            }
        }
    };


    private void setListener(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
        enableLoading();
    }

    public interface RecyclerBaseListener {
        public void onScrollDown(int page, int pageSize);
    }

    public void disableLoading() {
        isLoading = false;
    }

    public void enableLoading() {
        isLoading = true;
    }
}
