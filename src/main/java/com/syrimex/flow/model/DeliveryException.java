/*
 * A delivery record extended with exception data: who raised it, a priority, a standard and a
 * to-deliver quantity, and settings for skipping scans. Fields marked @Expose are the ones Gson
 * reads and writes when it is built to require that annotation. fillPermissionsFromPreferences
 * overwrites the inherited scan settings and this class's own exception settings from stored
 * preferences. When a scan sequence is already attached, it then pushes the smart flag, the
 * characters to remove and each barcode prefix into that sequence, so it must run after the
 * sequence is set for those values to reach it.
 */
package com.syrimex.flow.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.instrumentation.PreferencesHelper;

public class DeliveryException extends Delivery {

    @Expose
    private String exceptionByUserId;

    @Expose
    private Integer priority;

    @Expose
    private Integer stdQty;

    @Expose
    private Integer qtyToDeliver;

    /**
     * Boxed so the value can be absent; isExceptionValidationActive reads a null here as false.
     */
    @Expose
    private Boolean exceptionValidationActive;

    /**
     * With no SerializedName given, Gson uses the capitalised field name itself as the JSON key.
     */
    @Expose
    private String MobileMaterialExceptionPickWithoutScan;

    @Expose
    private String MobileMaterialExceptionBeginWithoutScan;

    public String getExceptionByUserId() {
        return exceptionByUserId;
    }

    public void setExceptionByUserId(String exceptionByUserId) {
        this.exceptionByUserId = exceptionByUserId;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getStdQty() {
        return stdQty;
    }

    public void setStdQty(Integer stdQty) {
        this.stdQty = stdQty;
    }

    public Integer getQtyToDeliver() {
        return qtyToDeliver;
    }

    public void setQtyToDeliver(Integer qtyToDeliver) {
        this.qtyToDeliver = qtyToDeliver;
    }

    public Boolean getExceptionValidationActive() {
        return exceptionValidationActive;
    }

    public void setExceptionValidationActive(Boolean exceptionValidationActive) {
        this.exceptionValidationActive = exceptionValidationActive;
    }

    /**
     * Null-tolerant form of getExceptionValidationActive: null and false both give false, so
     * callers can test it without unboxing a null.
     */
    public boolean isExceptionValidationActive(){
        return exceptionValidationActive != null && exceptionValidationActive;
    }

    /**
     * Returns an empty string instead of null when the value is missing from JSON or preferences;
     * the setter still stores null as given.
     */
    public String getMobileMaterialExceptionPickWithoutScan() {
        return MobileMaterialExceptionPickWithoutScan == null ? "" : MobileMaterialExceptionPickWithoutScan;
    }

    public void setMobileMaterialExceptionPickWithoutScan(String mobileMaterialExceptionPickWithoutScan) {
        MobileMaterialExceptionPickWithoutScan = mobileMaterialExceptionPickWithoutScan;
    }

    public String getMobileMaterialExceptionBeginWithoutScan() {
        return MobileMaterialExceptionBeginWithoutScan == null ? "" : MobileMaterialExceptionBeginWithoutScan;
    }

    public void setMobileMaterialExceptionBeginWithoutScan(String mobileMaterialExceptionBeginWithoutScan) {
        MobileMaterialExceptionBeginWithoutScan = mobileMaterialExceptionBeginWithoutScan;
    }

    /**
     * The characters-to-remove setting is stored on this object first and then read back for the
     * scan sequence, so those calls must stay ahead of the block below.
     */
    @Override
    public void fillPermissionsFromPreferences(Context context) {
        this.setMobileMaterialBeginWithoutScan(PreferencesHelper.getString("MobileMaterialBeginWithoutScanMobileMaterialBeginWithoutScan", context));
        this.setMobileMaterialDeliveryWithoutScan(PreferencesHelper.getString("MobileMaterialDeliveryWithoutScan", context));
        this.setMobileMaterialPickWithoutScan(PreferencesHelper.getString("MobileMaterialPickWithoutScan", context));
        this.setMaterialAutoComplete(PreferencesHelper.getBoolean("materialAutoComplete", context));
        this.setMobileMaterialExceptionBeginWithoutScan(PreferencesHelper.getString("MobileMaterialExceptionBeginWithoutScan", context));
        this.setMobileMaterialExceptionPickWithoutScan(PreferencesHelper.getString("MobileMaterialExceptionPickWithoutScan", context));
        this.setMaterialPickValidationActive(PreferencesHelper.getBoolean("materialPickValidationActive", context));
        this.setMaterialDeliveryValidationActive(PreferencesHelper.getBoolean("materialDeliveryValidationActive", context));
        this.setExceptionValidationActive(PreferencesHelper.getBoolean("exceptionValidationActive", context));    // Field only in DeliveryException
        setScanProcessType(PreferencesHelper.getString("scanProcessType", context));
        setCharactersToRemoveForScanProcess(PreferencesHelper.getString("charactersToRemoveForScanProcess", context));

        // Without an attached sequence, the prefix preferences are not read at all, and a sequence
        // set later keeps its own prefixes until this method runs again.
        if (this.getScanSequence() != null) {
            getScanSequence().setSmart(isSmartValidation());
            getScanSequence().setCharacter_remove(getCharactersToRemoveForScanProcess());
            // The location, lot, part, label serial, supplier and LPN prefixes set here are the
            // ones ScanSequence.getPrefixes later packs into a Prefixes object; the quantity
            // prefix is stored but not packed.
            getScanSequence().setQuantityPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_QTY_PREFIX, context));
            getScanSequence().setLotNumberPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_LOTNUMBER_PREFIX, context));
            getScanSequence().setPartPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_PART_PREFIX, context));
            getScanSequence().setLabelSerialNumberPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_LABELSERIALNUMBER_PREFIX, context));
            getScanSequence().setLocationPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_LOCATION_PREFIX, context));
            getScanSequence().setSupplierCodePrefix(PreferencesHelper.getString(PreferencesHelper.PREF_SUPPLIERCODE_PREFIX, context));
            getScanSequence().setLpnNumberPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_LPNNUMBER_PREFIX, context));
        }
    }
}
