/*
 * Holds twelve named prefix strings, set once through the constructor and read back through
 * getters or as one array. There are no setters, so a changed prefix needs a new object.
 * ScanSequence.getPrefixes is one producer, and it fills only some of the slots.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

public class Prefixes {

    @Expose
    private String lpnNumberPrefix;

    @Expose
    private String assetIdPrefix;

    @Expose
    private String locationPrefix;

    @Expose
    private String lotNumberPrefix;

    @Expose
    private String partPrefix;

    @Expose
    private String messageRoutePrefix;

    @Expose
    private String partRoutePrefix;

    @Expose
    private String supplierCodePrefix;

    @Expose
    private String shippingNumberPrefix;

    @Expose
    private String tagPrefix;

    @Expose
    private String labelSerialNumberPrefix;

    @Expose
    private String qtyPrefix;


    /**
     * Parameter order matters: every argument is a String, so swapping two still compiles and
     * stores them under the wrong names. ScanSequence.getPrefixes passes null for the slots it
     * does not hold.
     */
    public Prefixes(String lpnNumberPrefix, String assetIdPrefix, String locationPrefix, String lotNumberPrefix, String partPrefix, String messageRoutePrefix, String partRoutePrefix, String supplierCodePrefix, String shippingNumberPrefix, String tagPrefix, String labelSerialNumberPrefix, String qtyPrefix) {
        this.lpnNumberPrefix = lpnNumberPrefix;
        this.assetIdPrefix = assetIdPrefix;
        this.locationPrefix = locationPrefix;
        this.lotNumberPrefix = lotNumberPrefix;
        this.partPrefix = partPrefix;
        this.messageRoutePrefix = messageRoutePrefix;
        this.partRoutePrefix = partRoutePrefix;
        this.supplierCodePrefix = supplierCodePrefix;
        this.shippingNumberPrefix = shippingNumberPrefix;
        this.tagPrefix = tagPrefix;
        this.labelSerialNumberPrefix = labelSerialNumberPrefix;
        this.qtyPrefix = qtyPrefix;
    }

    /**
     * Builds a new twelve-element array on each call, ordered lpn, asset id, location, lot, part,
     * message route, part route, supplier code, shipping number, tag, label serial number,
     * quantity. Unset prefixes appear as null entries rather than being skipped, so the length is
     * always twelve and callers must null-check each entry. For an object from
     * ScanSequence.getPrefixes, indices 1, 5, 6, 8, 9 and 11 are null.
     */
    public String[] getList(){

        return new String[]{getLpnNumberPrefix(), getAssetIdPrefix(), getLocationPrefix(),
                getLotNumberPrefix(), getPartPrefix(), getMessageRoutePrefix(), getPartRoutePrefix(),
                getSupplierCodePrefix(), getShippingNumberPrefix(), getTagPrefix(), getLabelSerialNumberPrefix(),
                getQtyPrefix()};
    }

    public String getLpnNumberPrefix() {
        return lpnNumberPrefix;
    }

    public String getAssetIdPrefix() {
        return assetIdPrefix;
    }

    public String getLocationPrefix() {
        return locationPrefix;
    }

    public String getLotNumberPrefix() {
        return lotNumberPrefix;
    }

    public String getPartPrefix() {
        return partPrefix;
    }

    public String getMessageRoutePrefix() {
        return messageRoutePrefix;
    }

    public String getPartRoutePrefix() {
        return partRoutePrefix;
    }

    public String getSupplierCodePrefix() {
        return supplierCodePrefix;
    }

    public String getShippingNumberPrefix() {
        return shippingNumberPrefix;
    }

    public String getTagPrefix() {
        return tagPrefix;
    }

    public String getLabelSerialNumberPrefix() {
        return labelSerialNumberPrefix;
    }

    public String getQtyPrefix() {
        return qtyPrefix;
    }

    /**
     * Tab-indented, one line per prefix, for logging; null prefixes print as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "\t\tPrefixes{" + '\n' +
                "lpnNumberPrefix='" + lpnNumberPrefix + '\'' + '\n' +
                ", assetIdPrefix='" + assetIdPrefix + '\'' + '\n' +
                ", locationPrefix='" + locationPrefix + '\'' + '\n' +
                ", lotNumberPrefix='" + lotNumberPrefix + '\'' + '\n' +
                ", partPrefix='" + partPrefix + '\'' + '\n' +
                ", messageRoutePrefix='" + messageRoutePrefix + '\'' + '\n' +
                ", partRoutePrefix='" + partRoutePrefix + '\'' + '\n' +
                ", supplierCodePrefix='" + supplierCodePrefix + '\'' + '\n' +
                ", shippingNumberPrefix='" + shippingNumberPrefix + '\'' + '\n' +
                ", tagPrefix='" + tagPrefix + '\'' + '\n' +
                ", labelSerialNumberPrefix='" + labelSerialNumberPrefix + '\'' + '\n' +
                ", qtyPrefix='" + qtyPrefix + '\'' + '\n' +
                '\t' + '\t' + '\t' + '}';
    }
}
