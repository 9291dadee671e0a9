package com.syrimex.flow.partroute.detail;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;
import com.syrimex.flow.model.PartRouteDetail;

/**
 * Groups the view and presenter interfaces for the part route detail screen. The presenter sends
 * every result back through View methods only.
 */
class PartRouteDetailContract {

    public interface View extends BaseView<Presenter> {
        /**
         * Populates view with {@param currentPartRoute}.
         *
         * @param currentPartRoute the part route detail to show.
         */
        void populatePartRouteDetail(PartRouteDetail currentPartRoute);


        /**
         * Shows a toast with the {@param message} of the failed response.
         *
         * @param message toast message.
         */
        void responseFailed(String message);

        /**
         * Shows a dialog telling the user the
         * part was successfully requested.
         */
        void requestPartSuccess(String message);


        /**
         * Called by the presenter right after responseFailed whenever loading the detail fails.
         */
        void finishView();
    }

    public interface Presenter extends BasePresenter {
        /**
         * Gets the detail part route information.
         * @param context used for getting strings from resources, or for performing other actions
         *                that require a {@link android.content.Context}
         * @param partRouteNumber the part route identifier.
         */
        void getPartRouteDetail(Context context, String partRouteNumber);

        /**
         * Performs the request of a Part Route.
         * @param context used for getting strings from resources, or for performing other actions
         *                that require a {@link android.content.Context}
         * @param partRouteNumber the part route identifier.
         */
        void requestPartRoute(Context context, String partRouteNumber);
    }
}
