package com.syrimex.flow;

import android.content.Context;

/**
 * Presenter half of every screen contract.
 */
public interface BasePresenter {

    void start(Context context);
}
