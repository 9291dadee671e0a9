/*
 * Pairs the tag-assignation screen with its presenter: the view renders list states and scan
 * results, and the presenter loads, searches and scans tags.
 */
package com.syrimex.flow.tag;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Tag;

public class TagAssignationContract {

    public interface View extends BaseViewPagination<Tag, Presenter> {

        void hideSearchFields();

        void onScannedTagCodeResult(Tag currentScannedTag, String epc);

    }

    public interface Presenter extends BasePresenter {
        void tagSelected(Tag selectedObject);

        void getTags(Context context);

        void search(Context context, String textToFilter, String parentId);

        void scanTagCode(String epc);
    }
}
