/*
 * List response typed to Delivery items, adding nothing to BaseListResponse.
 */
package com.syrimex.flow.rest.delivery;

import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseListResponse;

public class DeliveryListResponse extends BaseListResponse<Delivery> {

}
