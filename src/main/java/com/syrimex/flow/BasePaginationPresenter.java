package com.syrimex.flow;

import android.content.Context;

/**
 * Presenter of a paged list: getItems(context) reloads the list, getItems(context, page) loads the
 * page that starts at the given row.
 */
public interface BasePaginationPresenter extends BasePresenter {

    void getItems(Context context);

    void getItems(Context context, int page);
}
