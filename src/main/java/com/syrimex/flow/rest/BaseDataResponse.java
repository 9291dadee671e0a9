package com.syrimex.flow.rest;

import com.google.gson.annotations.Expose;

/**
 * Common reply envelope: success, a message for the user and an error, which is null when there is
 * none. success is boxed so that a body built from this class sends nothing for it.
 */
public class BaseDataResponse {
    @Expose
    private Boolean success;
    @Expose
    private String message;
    @Expose
    private String error;

    public boolean isSuccess() {
        return Boolean.TRUE.equals(success);
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
