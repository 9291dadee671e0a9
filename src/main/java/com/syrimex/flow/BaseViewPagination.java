package com.syrimex.flow;

import java.util.List;

/**
 * View of a paged list of T.
 */
public interface BaseViewPagination<T, P> extends BaseView<P> {

    void addItems(List<T> items);

    void resetScreen();

    void showEmptyItems();

    void showUnexpectedError();
}
