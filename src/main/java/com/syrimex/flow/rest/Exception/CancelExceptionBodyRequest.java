package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BasePostRequest;

/**
 * Body of cancelException: the user and the exception id, the same form as the deprecated post.
 */
public class CancelExceptionBodyRequest extends BasePostRequest {

    public CancelExceptionBodyRequest(String userName, String exceptionId) {
        super(userName, exceptionId);
    }
}
