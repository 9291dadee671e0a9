/*
 * Holds one delivery's fields, most of them marked for Gson, and checks scanned barcodes against
 * the expected values in its ScanSequence. validate picks a field by the scan's prefix, strips
 * that prefix from both the expected and the scanned text, and reports them to a ValidateListener
 * together with the result of compare. compare matches exactly, or in smart mode first removes the
 * configured characters from both strings. fillPermissionsFromPreferences loads the scan mode, the
 * removal list and the without-scan settings from preferences. It must run, or the matching
 * setters must be called, before validate, because compare reads those fields on this object
 * rather than on the ScanSequence.
 */
package com.syrimex.flow.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;

import java.util.regex.Pattern;

public class Delivery extends BaseModel {
    /**
     * The two values adapterType takes; a new instance starts as DELIVERY_NOT_SELECTED.
     */
    public static final int DELIVERY_SELECTED = 0;
    public static final int DELIVERY_NOT_SELECTED = 1;
    public static final String QUANTITY = "quantity";
    public static final String DELIVERY_ID = "deliveryId";
    public static final String IS_DELIVERY = "isDelivery";
    public static String TAG = Delivery.class.getSimpleName();

    @Expose
    public String materialPickValidationSeq;
    @Expose
    public String scanProcessType;
    @Expose
    public String charactersToRemoveForScanProcess;
    @Expose
    public String MobileMaterialBeginWithoutScan;
    @Expose
    public Boolean materialPickValidationActive;
    @Expose
    public String MobileMaterialPickWithoutScan;
    @Expose
    public Boolean materialDeliveryValidationActive;
    @Expose
    public String MobileMaterialDeliveryWithoutScan;
    @Expose
    private Boolean materialAutoComplete;
    @Expose
    private String fromLocation;
    @Expose
    private String  fromLocationId;
    @Expose
    private String  toLocationId;
    @Expose
    private Integer statusRequest;
    @Expose
    private String partNumber;
    @Expose
    private String toLocation;
    @Expose
    private String locationSequenceNumber;
    @Expose
    private String deliveryNumber;
    /**
     * Not exposed, so with Expose-only Gson the selection state is neither serialized nor restored
     * and stays false after parsing.
     */
    private boolean selected;
    @Expose
    private String partDescription;
    @Expose
    private ScanSequence scanSequence;
    @Expose
    private Integer quantity;
    @Expose
    private String generalInstruction;
    @Expose
    private String smartPartNumber;
    /**
     * A primitive, so when it is absent from parsed data it keeps its default of false instead of
     * becoming null.
     */
    @Expose
    private boolean isChecked;
    @Expose
    private Boolean bulkFlag;
    /**
     * Not exposed, so it keeps this default after Gson parsing and is only changed through direct
     * assignment.
     */
    public int adapterType = DELIVERY_NOT_SELECTED;

    @Nullable
    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }


    public Integer getStatusRequest() {
        return statusRequest;
    }

    public void setStatusRequest(Integer statusRequest) {
        this.statusRequest = statusRequest;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public String getLocationSequenceNumber() {
        return locationSequenceNumber;
    }

    public void setLocationSequenceNumber(String locationSequenceNumber) {
        this.locationSequenceNumber = locationSequenceNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPartDescription() {
        return partDescription;
    }

    public void setPartDescription(String partDescription) {
        this.partDescription = partDescription;
    }

    public ScanSequence getScanSequence() {
        return scanSequence;
    }

    public void setScanSequence(ScanSequence scanSequence) {
        this.scanSequence = scanSequence;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getGeneralInstruction() {
        return generalInstruction;
    }

    public void setGeneralInstruction(String generalInstruction) {
        this.generalInstruction = generalInstruction;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }


    public Boolean getBulkFlag() {
        return bulkFlag;
    }

    public void setBulkFlag(Boolean bulkFlag) {
        this.bulkFlag = bulkFlag;
    }


    public String getSmartPartNumber() {
        return smartPartNumber;
    }


    @Nullable
    public String getFromLocationId() {
        return fromLocationId;
    }

    @Nullable
    public String getToLocationId() {
        return toLocationId;
    }

    public void setToLocationId(String toLocationId) {
        this.toLocationId = toLocationId;
    }

    public String getMaterialPickValidationSeq() {
        return materialPickValidationSeq;
    }

    public void setMaterialPickValidationSeq(String materialPickValidationSeq) {
        this.materialPickValidationSeq = materialPickValidationSeq;
    }

    public String getScanProcessType() {
        return scanProcessType;
    }

    public void setScanProcessType(String scanProcessType) {
        this.scanProcessType = scanProcessType;
    }

    public String getCharactersToRemoveForScanProcess() {
        return charactersToRemoveForScanProcess;
    }

    public void setCharactersToRemoveForScanProcess(String characters) {
        this.charactersToRemoveForScanProcess = characters;
    }

    /**
     * Null means exact matching. Because equalsIgnoreCase already ignores case, "SMART", "Smart"
     * and "smart" all select smart mode.
     */
    public boolean isSmartValidation() {
        return getScanProcessType() != null &&  getScanProcessType().toLowerCase().equalsIgnoreCase("smart");
    }

    public Boolean getMaterialPickValidationActive() {
        // Maps a null flag to false, so despite the Boolean return type this getter never yields
        // null.
        return materialPickValidationActive!= null && materialPickValidationActive;
    }

    public boolean isMaterialPickValidationActive() {
        return materialPickValidationActive != null && materialPickValidationActive;
    }

    public void setMaterialPickValidationActive(Boolean materialPickValidationActive) {
        this.materialPickValidationActive = materialPickValidationActive;
    }

    /**
     * Returns the stored value as is, which can be null; isMaterialDeliveryValidationActive maps
     * null to false.
     */
    public Boolean getMaterialDeliveryValidationActive() {
        return materialDeliveryValidationActive;
    }

    public boolean isMaterialDeliveryValidationActive() {
        return materialDeliveryValidationActive != null && materialDeliveryValidationActive;
    }

    public void setMaterialDeliveryValidationActive(Boolean materialDeliveryValidationActive) {
        this.materialDeliveryValidationActive = materialDeliveryValidationActive;
    }

    @NonNull
    public String getMobileMaterialPickWithoutScan() {
        // Null becomes the empty string, so callers can test contents without a null check; the
        // same holds for the other two without-scan getters.
        return MobileMaterialPickWithoutScan == null ? "" : MobileMaterialPickWithoutScan;
    }

    public void setMobileMaterialPickWithoutScan(String material) {
        this.MobileMaterialPickWithoutScan = material;
    }

    @NonNull
    public String getMobileMaterialDeliveryWithoutScan() {
        return MobileMaterialDeliveryWithoutScan == null ? "" : MobileMaterialDeliveryWithoutScan;
    }

    public void setMobileMaterialDeliveryWithoutScan(String material) {
        this.MobileMaterialDeliveryWithoutScan = material;
    }

    public Boolean getMaterialAutoComplete() {
        return materialAutoComplete;
    }

    public Boolean isMaterialAutoComplete() {
        // Returns a Boolean but is never null: an unset flag reads as false.
        return materialAutoComplete != null && materialAutoComplete;
    }

    public void setMaterialAutoComplete(Boolean materialAutoComplete) {
        this.materialAutoComplete = materialAutoComplete;
    }

    @NonNull
    public String getMobileMaterialBeginWithoutScan() {
        return MobileMaterialBeginWithoutScan == null ? "" : MobileMaterialBeginWithoutScan;
    }

    public void setMobileMaterialBeginWithoutScan(String material) {
        this.MobileMaterialBeginWithoutScan = material;
    }

    /**
     * Requires scanSequence to be set. The prefixes are checked in a fixed order (part, location,
     * quantity, lot, LPN, then serial number), and only the first listener method whose prefix the
     * scan starts with is called. Example: prefix "P", expected part "P123", scan "P123" gives
     * onPart("P", "123", "123", true).
     */
    public void validate(String dados,ValidateListener validateListener){
        // A null prefix skips its field, so a ScanSequence with no prefixes set falls through to
        // the serial branch or to onNothing.
        if(scanSequence.getPartPrefix()!=null && dados.startsWith(scanSequence.getPartPrefix())){
            String prefix = scanSequence.getPartPrefix();
            String part = scanSequence.getPart();
            // The prefix is quoted, so characters such as "." or "+" in it match literally.
            // compare still gets both full strings, prefix included.
            validateListener.onPart(prefix,part.replaceFirst(Pattern.quote(prefix),""),dados.replaceFirst(Pattern.quote(prefix),""),compare(part, dados));
        }else if(scanSequence.getLocationPrefix()!=null && dados.startsWith(scanSequence.getLocationPrefix())){
            String prefix = scanSequence.getLocationPrefix();
            String location = scanSequence.getLocation();
            validateListener.onLocation(prefix,location.replaceFirst(Pattern.quote(prefix),""),dados.replaceFirst(Pattern.quote(prefix),""),compare(location, dados));
        }else if(scanSequence.getQuantityPrefix()!=null && dados.startsWith(scanSequence.getQuantityPrefix())){
            String prefix = scanSequence.getQuantityPrefix();
            String quantity = scanSequence.getQuantity();
            validateListener.onQuantity(prefix,quantity.replaceFirst(Pattern.quote(prefix),""),dados.replaceFirst(Pattern.quote(prefix),""), compare(quantity, dados));
        }else if(scanSequence.getLotNumberPrefix()!=null && dados.startsWith(scanSequence.getLotNumberPrefix())){
            String prefix = scanSequence.getLotNumberPrefix();
            String lotNumber = scanSequence.getLotNumber();
            validateListener.onLotNumber(prefix,lotNumber.replaceFirst(Pattern.quote(prefix),""),dados.replaceFirst(Pattern.quote(prefix),""),compare(lotNumber, dados));
        }else if(scanSequence.getLpnNumberPrefix()!=null && dados.startsWith(scanSequence.getLpnNumberPrefix())){
            String prefix = scanSequence.getLpnNumberPrefix();
            String lpn = scanSequence.getLpnNumber();
            validateListener.onLpnNumber(prefix,lpn.replaceFirst(Pattern.quote(prefix),""),dados.replaceFirst(Pattern.quote(prefix),""),compare(lpn,dados));
        }else if(scanSequence.getLabelSerialNumberPrefix() !=null ){
            boolean hasValidSerialNumberPrefix = false;
            String serialNumber = scanSequence.getLabelSerialNumber();

            // The list is split on commas and tried in order, and the first prefix the scan starts
            // with wins. Example: with "1,1S" and the scan "1S99", "1" matches first and the scan
            // is reported as "S99". Spaces around commas stay part of each prefix.
            String[] serialNumberPrefixes = scanSequence.getLabelSerialNumberPrefix().split(",");
            for (String serialNumberPrefix : serialNumberPrefixes) {
                if (dados.startsWith(serialNumberPrefix)) {
                    validateListener.onSerialNumber(serialNumberPrefix, serialNumber.replaceFirst(Pattern.quote(serialNumberPrefix), ""), dados.replaceFirst(Pattern.quote(serialNumberPrefix), ""), compare(serialNumber,dados));
                    hasValidSerialNumberPrefix = true;
                    break;
                }
            }

            if (!hasValidSerialNumberPrefix) {
                validateListener.onNothing();
            }
        }else{
            validateListener.onNothing();
        }
    }


    /**
     * data is the expected value and datastring the scanned one. Both still include their prefix,
     * so in smart mode the same characters are removed from each prefix as well.
     */
    private boolean compare(String data, String datastring) {

        if (isSmartValidation()) {
            // Example in smart mode with removal list "-": expected "P12-3" and scan "P123" both
            // become "P123" and match. In exact mode the same pair does not match.
            String data_clean = removeChars(data);
            String data_stringClean = removeChars(datastring);
            LOGH.d(TAG, "Is SMART validation between data='" + data_clean + "' and toCompare='" + data_stringClean + "'");
            return data_clean.equals(data_stringClean);
        }else {
            // exact validation
            LOGH.d(TAG, "Is EXACT validation between data='" + data + "' and toCompare='" + datastring + "'");
            return data.equals(datastring);
        }
    }

    /**
     * Removes from data each entry of the comma-separated list charactersToRemoveForScanProcess
     * @param data
     * @return data without the listed characters
     */
    private String removeChars(String data) {
        LOGH.d(TAG, "characters to remove='" + getCharactersToRemoveForScanProcess() + "'");
        // A null list leaves data unchanged, so smart mode then behaves like an exact match.
        if (getCharactersToRemoveForScanProcess() != null) {
            // split drops trailing empty entries, so "-," yields just "-". An empty entry inside
            // the list, as in "-,,/", removes nothing, because replacing the empty string with the
            // empty string returns the text unchanged.
            String[] list_of_chars = getCharactersToRemoveForScanProcess().split(",");
            for (String charToRemove : list_of_chars) {
                // Each entry is removed literally, as ValidatorScan does. Example: with the list
                // "-,/", "AB-12/3" becomes "AB123"; a "." removes only dots.
                data = data.replace(charToRemove,"");
            }
        }

        return data;
    }

    /**
     * Receives the outcome of validate. The three strings are the matched prefix, the expected
     * value without that prefix and the scan without that prefix. isValid is computed on the full
     * strings by compare.
     */
    public interface ValidateListener{
        void onLocation(String prefix, String expected, String scanned, boolean isValid);
        void onPart(String prefix, String expected, String scanned, boolean isValid);
        void onQuantity(String prefix, String expected, String scanned, boolean isValid);
        void onLotNumber(String prefix, String expected, String scanned, boolean isValid);
        void onLpnNumber(String prefix, String expected, String scanned, boolean isValid);
        void onSerialNumber(String prefix, String expected, String scanned, boolean isValid);
        void onNothing();
    }

    @NonNull
    @Override
    public String toString() {
        // The id comes from BaseModel through getId(). scanSequence is printed through its own
        // toString, and nulls show as the text "null".
        return "Delivery{" +
                "id='" + getId() + '\'' +
                ", materialPickValidationSeq='" + materialPickValidationSeq + '\'' +
                ", scanProcessType='" + scanProcessType + '\'' +
                ", charactersToRemoveForScanProcess='" + charactersToRemoveForScanProcess + '\'' +
                ", MobileMaterialBeginWithoutScan='" + MobileMaterialBeginWithoutScan + '\'' +
                ", materialPickValidationActive=" + materialPickValidationActive +
                ", MobileMaterialPickWithoutScan='" + MobileMaterialPickWithoutScan + '\'' +
                ", materialDeliveryValidationActive=" + materialDeliveryValidationActive +
                ", MobileMaterialDeliveryWithoutScan='" + MobileMaterialDeliveryWithoutScan + '\'' +
                ", materialAutoComplete=" + materialAutoComplete +
                ", fromLocation='" + fromLocation + '\'' +
                ", fromLocationId='" + fromLocationId + '\'' +
                ", toLocationId='" + toLocationId + '\'' +
                ", statusRequest=" + statusRequest +
                ", partNumber='" + partNumber + '\'' +
                ", toLocation='" + toLocation + '\'' +
                ", locationSequenceNumber='" + locationSequenceNumber + '\'' +
                ", deliveryNumber='" + deliveryNumber + '\'' +
                ", selected=" + selected +
                ", partDescription='" + partDescription + '\'' +
                ", scanSequence=" + scanSequence +
                ", quantity=" + quantity +
                ", generalInstruction='" + generalInstruction + '\'' +
                ", smartPartNumber='" + smartPartNumber + '\'' +
                ", isChecked=" + isChecked +
                ", bulkFlag=" + bulkFlag +
                ", adapterType=" + adapterType +
                '}';
    }

    /**
     * Updates the model with the global permissions stored in the preferences
     */
    public void fillPermissionsFromPreferences(Context context) {
        // Each setter overwrites the current value with whatever PreferencesHelper returns, so
        // values parsed earlier from Gson are replaced by the stored preferences.
        setMobileMaterialBeginWithoutScan(PreferencesHelper.getString("MobileMaterialBeginWithoutScanMobileMaterialBeginWithoutScan", context));
        setMobileMaterialDeliveryWithoutScan(PreferencesHelper.getString("MobileMaterialDeliveryWithoutScan", context));
        setMobileMaterialPickWithoutScan(PreferencesHelper.getString("MobileMaterialPickWithoutScan", context));
        setMaterialAutoComplete(PreferencesHelper.getBoolean("materialAutoComplete", context));
        setMaterialDeliveryValidationActive(PreferencesHelper.getBoolean("materialDeliveryValidationActive", context));
        setMaterialPickValidationActive(PreferencesHelper.getBoolean("materialPickValidationActive", context));
        // The scan type and the removal list must be set before the ScanSequence update below,
        // because isSmartValidation and the removal-list getter read these freshly loaded fields.
        setScanProcessType(PreferencesHelper.getString("scanProcessType", context));
        setCharactersToRemoveForScanProcess(PreferencesHelper.getString("charactersToRemoveForScanProcess", context));
        // atualiza objeto delivery com tipo de Scan
        if (getScanSequence()!= null) {
            // Copies the smart flag and the removal list onto the ScanSequence, so it sees the
            // same settings that compare uses here. Without a ScanSequence only this object's
            // fields are updated.
            getScanSequence().setSmart(isSmartValidation());
            getScanSequence().setCharacter_remove(getCharactersToRemoveForScanProcess());
        }
    }
}
