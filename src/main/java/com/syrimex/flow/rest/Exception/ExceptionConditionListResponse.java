/*
 * List response with com.syrimex.flow.model.Exception items. The name is fully qualified so it
 * does not resolve to java.lang.Exception.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseListResponse;

public class ExceptionConditionListResponse extends BaseListResponse<com.syrimex.flow.model.Exception> {

    public ExceptionConditionListResponse() {

    }

}
