/*
 * Paged list body for the exceptionList call. It adds a numeric deliveryId, serialized under that
 * name, to the parent's user, range and allList fields.
 */
package com.syrimex.flow.rest.Exception;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseListPostRequest;

public class ExceptionConditionListBody extends BaseListPostRequest {

    //region param
    @SerializedName("deliveryId")
    @Deprecated
    public int deliveryId;
    //endregion

    public ExceptionConditionListBody(String userName, int low, int high, boolean allList, int deliveryId) {
        super(userName, low, high, allList);
        this.deliveryId = deliveryId;
    }
}
