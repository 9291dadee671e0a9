/*
 * List response with DeliveryException items. The no-argument constructor gives Gson a way to
 * create it.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.model.DeliveryException;
import com.syrimex.flow.rest.BaseListResponse;

public class ExceptionsListResponse extends BaseListResponse<DeliveryException> {

    public ExceptionsListResponse() {

    }

}
