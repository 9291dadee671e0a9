/*
 * Describes one scan: whether smart validation is on, characters to strip, a value for supplier
 * code, lot, part, location, label serial number, LPN and quantity, and a prefix for each. The
 * constructor sets only the smart flag and the characters to remove. The values and prefixes start
 * null until set, and DeliveryException.fillPermissionsFromPreferences sets the prefixes from
 * stored preferences. getPrefixes repackages six of the prefixes into a Prefixes object.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

import java.util.Arrays;

public class ScanSequence {

    /**
     * With Gson's default naming the JSON key is isSmart, while the accessors are isSmart and
     * setSmart.
     */
    @Expose
    private boolean isSmart;

    /**
     * The getter is getCharactersRemove while the setter keeps the underscore name; both read and
     * write this field.
     */
    @Expose
    private String character_remove;

    /**
     * The only field held as an array, so one sequence can carry several supplier codes; toString
     * prints it with Arrays.toString.
     */
    @Expose
    private String[] supplierCode;

    @Expose
    private String supplierCodePrefix;

    @Expose
    private String lotNumber;

    @Expose
    private String lotNumberPrefix;

    @Expose
    private String part;

    @Expose
    private String partPrefix;

    @Expose
    private String location;

    @Expose
    private String locationPrefix;

    @Expose
    private String labelSerialNumber;

    @Expose
    private String labelSerialNumberPrefix;

    @Expose
    private String lpnNumber;

    @Expose
    private String lpnNumberPrefix;

    /**
     * Boxed so an absent JSON value stays null; isLpnNumberRequired treats null as false while
     * getLpnNumberRequired returns it raw.
     */
    @Expose
    private Boolean lpnNumberRequired;

    @Expose
    private String quantity;

    @Expose
    private String quantityPrefix;

    public ScanSequence(boolean isSmart, String character_remove){
        this.isSmart = isSmart;
        this.character_remove = character_remove;
    }

    /**
     * Creates a new Prefixes on every call from the lpn, location, lot, part, supplier code and
     * label serial number prefixes. The asset id, message route, part route, shipping number, tag
     * and quantity slots are passed as null, so a quantityPrefix set here does not appear in the
     * result. The arguments follow the Prefixes constructor order exactly.
     */
    public Prefixes getPrefixes(){

        return new Prefixes(getLpnNumberPrefix(), null, getLocationPrefix(), getLotNumberPrefix(),
                getPartPrefix(), null, null,
                getSupplierCodePrefix(), null, null,
                getLabelSerialNumberPrefix(), null);
    }

    public String getSupplierCodePrefix() {
        return supplierCodePrefix;
    }

    public void setSupplierCodePrefix(String supplierCodePrefix) {
        this.supplierCodePrefix = supplierCodePrefix;
    }

    public String getLotNumberPrefix() {
        return lotNumberPrefix;
    }

    public void setLotNumberPrefix(String lotNumberPrefix) {
        this.lotNumberPrefix = lotNumberPrefix;
    }

    public String getPartPrefix() {
        return partPrefix;
    }

    public void setPartPrefix(String partPrefix) {
        this.partPrefix = partPrefix;
    }

    public String getLocationPrefix() {
        return locationPrefix;
    }

    public void setLocationPrefix(String locationPrefix) {
        this.locationPrefix = locationPrefix;
    }

    public String getLabelSerialNumberPrefix() {
        return labelSerialNumberPrefix;
    }

    public void setLabelSerialNumberPrefix(String labelSerialNumberPrefix) {
        this.labelSerialNumberPrefix = labelSerialNumberPrefix;
    }

    public String[] getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String[] supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getLotNumber() {
        return lotNumber;
    }

    public void setLotNumber(String lotNumber) {
        this.lotNumber = lotNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getLabelSerialNumber() {
        return labelSerialNumber;
    }

    public void setLabelSerialNumber(String labelSerialNumber) {
        this.labelSerialNumber = labelSerialNumber;
    }

    public boolean isSmart() {
        return isSmart;
    }

    /**
     * Writes the same field the constructor sets, letting a stored preference replace the value
     * chosen at construction.
     */
    public void setSmart(boolean smart) {
        isSmart = smart;
    }

    public String getCharactersRemove() {
        return character_remove;
    }

    public void setCharacter_remove(String character_remove) {
        this.character_remove = character_remove;
    }

    public String getLpnNumber() {
        return lpnNumber;
    }

    public void setLpnNumber(String lpnNumber) {
        this.lpnNumber = lpnNumber;
    }

    public String getLpnNumberPrefix() {
        return lpnNumberPrefix;
    }

    public void setLpnNumberPrefix(String lpnNumberPrefix) {
        this.lpnNumberPrefix = lpnNumberPrefix;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantityPrefix() {
        return quantityPrefix;
    }

    public void setQuantityPrefix(String quantityPrefix) {
        this.quantityPrefix = quantityPrefix;
    }


    public Boolean getLpnNumberRequired() {
        return lpnNumberRequired;
    }

    /**
     * Example: null gives false, Boolean.FALSE gives false, Boolean.TRUE gives true.
     */
    public boolean isLpnNumberRequired() {
        if (lpnNumberRequired != null && lpnNumberRequired){
            return true;
        }else{
            return false;
        }
    }

    public void setLpnNumberRequired(Boolean lpnNumberRequired) {
        this.lpnNumberRequired = lpnNumberRequired;
    }

    /**
     * Single-line dump of every field for logs, with the supplier code array expanded element by
     * element and nulls printed as null.
     */
    @Override
    public String toString() {
        return "ScanSequence{" +
                "isSmart=" + isSmart +
                ", character_remove='" + character_remove + '\'' +
                ", supplierCode=" + Arrays.toString(supplierCode) +
                ", supplierCodePrefix='" + supplierCodePrefix + '\'' +
                ", lotNumber='" + lotNumber + '\'' +
                ", lotNumberPrefix='" + lotNumberPrefix + '\'' +
                ", part='" + part + '\'' +
                ", partPrefix='" + partPrefix + '\'' +
                ", location='" + location + '\'' +
                ", locationPrefix='" + locationPrefix + '\'' +
                ", labelSerialNumber='" + labelSerialNumber + '\'' +
                ", labelSerialNumberPrefix='" + labelSerialNumberPrefix + '\'' +
                ", lpnNumber='" + lpnNumber + '\'' +
                ", lpnNumberPrefix='" + lpnNumberPrefix + '\'' +
                ", lpnNumberRequired=" + lpnNumberRequired +
                ", quantity='" + quantity + '\'' +
                ", quantityPrefix='" + quantityPrefix + '\'' +
                '}';
    }
}
