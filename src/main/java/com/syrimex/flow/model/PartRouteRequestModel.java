/*
 * Data response carrying only a boxed status code, which stays null until set; the field has no
 * @Expose mark.
 */
package com.syrimex.flow.model;

import com.syrimex.flow.rest.BaseDataResponse;

public class PartRouteRequestModel extends BaseDataResponse {

    private Integer statusRequest;

    public Integer getStatusRequest() {
        return statusRequest;
    }

    public void setStatusRequest(Integer statusRequest) {
        this.statusRequest = statusRequest;
    }
}
