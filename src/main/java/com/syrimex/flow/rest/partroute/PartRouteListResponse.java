/*
 * Part route list response that also holds a prefix, which callers can set from stored preferences
 * through fillPrefix.
 */
package com.syrimex.flow.rest.partroute;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.PartRoute;
import com.syrimex.flow.rest.BaseListResponse;

public class PartRouteListResponse extends BaseListResponse<PartRoute> {

    @Expose
    public String partRoutePrefix;

    public String getPartRoutePrefix() {
        return partRoutePrefix;
    }

    public void setPartRoutePrefix(String partRoutePrefix) {
        this.partRoutePrefix = partRoutePrefix;
    }

    /**
     * Overwrites any parsed prefix with the stored PREF_PARTROUTE_PREFIX preference value.
     */
    public void fillPrefix(Context context){
        setPartRoutePrefix(PreferencesHelper.getString(PreferencesHelper.PREF_PARTROUTE_PREFIX, context));
    }

}
