/*
 * Paged list body for the exceptions call. It adds nothing to its parent's user, range and allList
 * fields.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseListPostRequest;

public class ExceptionsListBody extends BaseListPostRequest {

    public ExceptionsListBody(String username, int low, int high, boolean allList){
        super(username, low, high, allList);
    }
}
