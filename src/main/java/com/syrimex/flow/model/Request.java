/*
 * Base model with a boxed status code, null until setStatusRequest is called.
 */
package com.syrimex.flow.model;

public class Request extends BaseModel {
    private Integer statusRequest;

    public Integer getStatusRequest() {
        return statusRequest;
    }

    public void setStatusRequest(Integer statusRequest) {
        this.statusRequest = statusRequest;
    }
}
