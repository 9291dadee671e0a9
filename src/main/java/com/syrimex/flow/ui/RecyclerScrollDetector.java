package com.syrimex.flow.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Class that detects when the Recycler has been scrolled
 */
public class RecyclerScrollDetector {

    /**
     * Layout manager to detect complete scroll on recycler
     */
    private LinearLayoutManager layoutManager;

    /**
     * Flag to check if the list is loading data
     */
    private boolean isLoading;

    /**
     * Listener for the recyclerView scroll to the bottom
     */
    private RecyclerBaseListener listener;

    public RecyclerScrollDetector(RecyclerView recyclerView, RecyclerBaseListener listener) {
        // The RecyclerView must already have a LinearLayoutManager or a subclass such as
        // GridLayoutManager. Any other layout manager fails this cast.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.listener = listener;
        setListener(recyclerView);
        // Starts enabled so that the first time the user reaches the bottom triggers a load.
        enableLoading();
    }

    /**
     * Add listener to the recyclerView scroll
     *
     * @param recyclerView this object to apply the scroll listener
     */
    private void setListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
        enableLoading();

    }

    /**
     * Disable load flag that controls when the recycler can detect the end of scrolling
     */
    public void disableLoading() {
        // Here isLoading true means a bottom event may fire, and false means one is already
        // pending.
        isLoading = false;
    }

    /**
     * Enable load flag that controls when the recycler can detect the end of scrolling
     */
    public void enableLoading() {
        isLoading = true;
    }

    /**
     * Key method that detects the scroll pixel on the recyclerView, takes the total recycler scroll
     * to calculate the last item reached, when it happens if the isLoading is true means that
     * there is no other call being executing, and calls he event interface method to scroll finished
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int visibleItemCount;
        int totalItemCount;
        int pastVisibleItems;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

            // Fires once the last visible position reaches the item count. For example, 10 visible
            // items starting at position 40 in a list of 50 gives 50 >= 50. The flag is cleared
            // first, so further scrolls stay silent until enableLoading is called again.
            if (isLoading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                disableLoading();
                if (listener != null) {
                    listener.onScrollDown();
                }
            }
        }
    };

    public interface RecyclerBaseListener {
        void onScrollDown();
    }
}
