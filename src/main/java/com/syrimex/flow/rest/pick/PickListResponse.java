/*
 * Delivery list response for the pick screen, extended with a flag for whether the user may scan a
 * mag rack.
 */
package com.syrimex.flow.rest.pick;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseListResponse;

public class PickListResponse extends BaseListResponse <Delivery> {
    /**
     * Left boxed, so an absent flag stays null rather than false.
     */
    @Expose
    private Boolean isUserAllowedToScanMagRack;

    public Boolean getUserAllowedToScanMagRack() {
        return isUserAllowedToScanMagRack;
    }

    public void setUserAllowedToScanMagRack(Boolean userAllowedToScanMagRack) {
        isUserAllowedToScanMagRack = userAllowedToScanMagRack;
    }
}
