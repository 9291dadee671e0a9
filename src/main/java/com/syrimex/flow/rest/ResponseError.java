/*
 * Error shape that RestFlow parses from each non-null response body. A codeError of 401 forces a
 * logout.
 */
package com.syrimex.flow.rest;

import com.google.gson.annotations.Expose;

public class ResponseError {
    @Expose
    public String message;
    @Expose
    public String error;
    @Expose
    public Integer codeError;
}
