package com.syrimex.flow.rest.magrack;

import com.syrimex.flow.rest.BaseDataResponse;

/**
 * Reply to pickMagRack: only the common envelope.
 */
public class PickMagRackResponse extends BaseDataResponse {
}
