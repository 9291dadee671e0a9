package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

/**
 * Reply to a scan to pick: the delivery made for the scanned code, with the outcome.
 */
public class DeliveryScanToPick extends Delivery {
    @Expose
    private Boolean success;
    @Expose
    private String message;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
