/*
 * Body for the nextException call. It sends a user name and a numeric id along with the inherited
 * device id and session token.
 */
package com.syrimex.flow.rest.Exception;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class ExceptionPartBody extends BaseBodyRequestData {

    @SerializedName("userName")
    public String userName;

    @SerializedName("id")
    public int id;

    public ExceptionPartBody(String userName, int id) {
        this.userName = userName;
        this.id = id;
    }
}
