/*
 * Pairs the View and Presenter interfaces of the part route search screen, where the presenter
 * takes the search criteria and the view receives the paged results, messages, the route prefix
 * and scan results.
 */
package com.syrimex.flow.partroute;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.PartRoute;

public class PartRouteFragmentContract {

    PartRouteFragmentContract() {}

    public interface View extends BaseViewPagination<PartRoute, Presenter> {
        void showMessage(String message);
        void hideSearchFields();
        void setPartRoutePrefix(String partRoutePrefix);
        void onScannedCodeResult(PartRoute partRoute, String scannedText);
    }

    public interface Presenter extends BasePresenter {
        void search(Context context, String partPrefix, String partBase, String partSuffix, String tagId, String partRouteNumber, String keyword);
    }
}
