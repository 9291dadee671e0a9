/*
 * Base body for the app's POST requests: the constructor fills the device's Android id and the
 * current session token. Subclasses add their own serialized fields on top.
 */
package com.syrimex.flow.rest;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.FlowApplication;
import com.syrimex.flow.instrumentation.parts_management.SecurityHelper;

public class BaseBodyRequestData {

    @SerializedName("androidUid")
    public String androidUid;

    @SerializedName("tokenSession")
    public String tokenSession;

    /**
     * Both values are read once, here. A body built before the session token changes still sends
     * the old token.
     */
    public BaseBodyRequestData(){
        this.androidUid = SecurityHelper.getAndroidId(FlowApplication.getInstance());
        this.tokenSession = FlowApplication.getTokenSession();
    }

    //region getter and stetter
    public String getAndroidUid() {
        return androidUid;
    }

    public void setAndroidUid(String androidUid) {
        this.androidUid = androidUid;
    }

    //endregion
}
