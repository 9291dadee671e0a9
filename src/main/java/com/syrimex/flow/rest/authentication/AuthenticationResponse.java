/*
 * Holds the reply parsed from the validateUser call that AuthenticationRequest declares. Each
 * value sits in a private field with a public getter, and most fields also have a setter. Besides
 * name, userName, message and success, most fields are Strings named with prefixes such as Mobile,
 * InternalRequest and Terminal. There are also some Boolean fields, an Integer page size, a
 * Prefixes object and tokenSession. No field has SerializedName, so under Gson's default naming
 * each JSON key must equal the Java field name exactly, case included. Getters return the stored
 * values as they are; nothing is converted or checked.
 */
package com.syrimex.flow.rest.authentication;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.Prefixes;

public class AuthenticationResponse {
    /**
     * The getter and setter for this field sit much further down, beside MobileAsset, because
     * fields and their accessors are not kept together in this class.
     */
    @Expose
    private String MobileAssetPrint;

    /**
     * Like every String field here, this is null when the key is absent from the reply, since no
     * field has an initializer. Compare its text with equals, not with ==.
     */
    public String getMobileMaterialPickWithoutScan() {
        return MobileMaterialPickWithoutScan;
    }

    public void setMobileMaterialPickWithoutScan(String value) {
        MobileMaterialPickWithoutScan = value;
    }

    /**
     * Under default Gson naming, the field name is the JSON key. Renaming the field, or even
     * lowering its capital first letter, would stop it from being filled unless a SerializedName
     * keeps the old key.
     */
    @Expose
    private String MobileMaterialPickWithoutScan;

    public String getMobileMaterialExceptionPickWithoutScan() {
        return MobileMaterialExceptionPickWithoutScan;
    }

    public void setMobileMaterialExceptionPickWithoutScan(String value) {
        MobileMaterialExceptionPickWithoutScan = value;
    }

    @Expose
    private String MobileMaterialExceptionPickWithoutScan;

    public String getMobileMaterialExceptionBeginWithoutScan() {
        return MobileMaterialExceptionBeginWithoutScan;
    }

    public void setMobileMaterialExceptionBeginWithoutScan(String value) {
        MobileMaterialExceptionBeginWithoutScan = value;
    }

    /**
     * Each of the five Mobile...WithoutScan fields has a Terminal...WithoutScan counterpart
     * further down with the same suffix. They are separate keys and are filled independently of
     * each other.
     */
    @Expose
    private String MobileMaterialExceptionBeginWithoutScan;

    public String getMobileMaterialBeginWithoutScan() {
        return MobileMaterialBeginWithoutScan;
    }

    public void setMobileMaterialBeginWithoutScan(String value) {
        MobileMaterialBeginWithoutScan = value;
    }

    @Expose
    private String MobileMaterialBeginWithoutScan;

    public String getMobileMaterialDeliveryWithoutScan() {
        return MobileMaterialDeliveryWithoutScan;
    }

    public void setMobileMaterialDeliveryWithoutScan(String value) {
        MobileMaterialDeliveryWithoutScan = value;
    }

    @Expose
    private String MobileMaterialDeliveryWithoutScan;

    /**
     * Returns the boxed Integer, which is null when the reply has no maxItemAllowedPerPage.
     * Assigning it to an int without a null check would throw NullPointerException.
     */
    public Integer getMaxItemAllowedPerPage() {
        return maxItemAllowedPerPage;
    }

    public void setMaxItemAllowedPerPage(Integer maxItemAllowedPerPage) {
        this.maxItemAllowedPerPage = maxItemAllowedPerPage;
    }

    @Expose
    private Integer maxItemAllowedPerPage;

    /**
     * name and userName are two distinct keys; nothing here copies one into the other or checks
     * that they agree.
     */
    @Expose
    private String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Expose
    private String userName;

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String value) {
        userName = value;
    }

    @Expose
    private String message;

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        message = value;
    }

    /**
     * success is a Boolean, not a boolean, so a reply without the key leaves it null. A caller
     * writing if (getSuccess()) would throw on unboxing in that case, while
     * Boolean.TRUE.equals(getSuccess()) treats null as false.
     */
    @Expose
    private Boolean success;

    public Boolean getSuccess() {
        return this.success;
    }

    public void setSuccess(Boolean value) {
        success = value;
    }

    /**
     * Kept as a String, like its neighbours; this class never turns it into a boolean or any other
     * type.
     */
    @Expose
    private String MobileModule;

    public String getMobileModule() {
        return MobileModule;
    }

    public void setMobileModule(String value) {
        MobileModule = value;
    }

    public String getMobileAsset() {
        return MobileAsset;
    }

    public void setMobileAsset(String value) {
        MobileAsset = value;
    }

    @Expose
    private String MobileAsset;

    /**
     * Accessors for the field declared first in the class. They sit here because MobileAsset and
     * MobileAssetPrint are read side by side, though they are separate keys.
     */
    public String getMobileAssetPrint() {
        return MobileAssetPrint;
    }

    public void setMobileAssetPrint(String value) {
        MobileAssetPrint = value;
    }

    public String getMobileMaterialDelivery() {
        return MobileMaterialDelivery;
    }

    public void setMobileMaterialDelivery(String value) {
        MobileMaterialDelivery = value;
    }

    @Expose
    private String MobileMaterialDelivery;

    public String getMobileMaterialDeliveryException() {
        return MobileMaterialDeliveryException;
    }

    public void setMobileMaterialDeliveryException(String value) {
        MobileMaterialDeliveryException = value;
    }

    @Expose
    private String MobileMaterialDeliveryException;

    public String getMobileMaterialPick() {
        return MobileMaterialPick;
    }

    public void setMobileMaterialPick(String value) {
        MobileMaterialPick = value;
    }

    @Expose
    private String MobileMaterialPick;

    public String getMobileMaterialQuickPickWithScan() {
        return MobileMaterialQuickPickWithScan;
    }

    public void setMobileMaterialQuickPickWithScan(String value) {
        MobileMaterialQuickPickWithScan = value;
    }

    @Expose
    private String MobileMaterialQuickPickWithScan;

    public String getMobileMessageRequestHistory() {
        return MobileMessageRequestHistory;
    }

    public void setMobileMessageRequestHistory(String value) {
        MobileMessageRequestHistory = value;
    }

    /**
     * Every field carries Expose. If the Gson instance is built to exclude fields without that
     * annotation, a newly added field that lacks it would be silently skipped.
     */
    @Expose
    private String MobileMessageRequestHistory;

    public String getMobileMessageRequest() {
        return MobileMessageRequest;
    }

    public void setMobileMessageRequest(String value) {
        MobileMessageRequest = value;
    }

    @Expose
    private String MobileMessageRequest;

    public String getMobileMessageRoute() {
        return MobileMessageRoute;
    }

    public void setMobileMessageRoute(String value) {
        MobileMessageRoute = value;
    }

    @Expose
    private String MobileMessageRoute;

    public String getMobileMessageRoutePrint() {
        return MobileMessageRoutePrint;
    }

    public void setMobileMessageRoutePrint(String value) {
        MobileMessageRoutePrint = value;
    }

    @Expose
    private String MobileMessageRoutePrint;

    public String getMobilePartRoute() {
        return MobilePartRoute;
    }

    public void setMobilePartRoute(String value) {
        MobilePartRoute = value;
    }

    @Expose
    private String MobilePartRoute;

    public String getMobilePartRoutePrint() {
        return MobilePartRoutePrint;
    }

    public void setMobilePartRoutePrint(String value) {
        MobilePartRoutePrint = value;
    }

    @Expose
    private String MobilePartRoutePrint;

    public String getMobileRackContainers() {
        return MobileRackContainers;
    }

    public void setMobileRackContainers(String value) {
        MobileRackContainers = value;
    }

    @Expose
    private String MobileRackContainers;

    public String getMobileRackContainersClearQuantityOfParts() {
        return MobileRackContainersClearQuantityOfParts;
    }

    public void setMobileRackContainersClearQuantityOfParts(String value) {
        MobileRackContainersClearQuantityOfParts = value;
    }

    @Expose
    private String MobileRackContainersClearQuantityOfParts;

    public String getMobileRackContainersIndividualStatusUpdate() {
        return MobileRackContainersIndividualStatusUpdate;
    }

    public void setMobileRackContainersIndividualStatusUpdate(String value) {
        MobileRackContainersIndividualStatusUpdate = value;
    }

    @Expose
    private String MobileRackContainersIndividualStatusUpdate;

    public String getMobileRackContainersMassStatusUpdate() {
        return MobileRackContainersMassStatusUpdate;
    }

    public void setMobileRackContainersMassStatusUpdate(String value) {
        MobileRackContainersMassStatusUpdate = value;
    }

    @Expose
    private String MobileRackContainersMassStatusUpdate;

    public String getMobileRackContainersRemoveParts() {
        return MobileRackContainersRemoveParts;
    }

    public void setMobileRackContainersRemoveParts(String value) {
        MobileRackContainersRemoveParts = value;
    }

    @Expose
    private String MobileRackContainersRemoveParts;

    public String getMobileRouteSelection() {
        return MobileRouteSelection;
    }

    public void setMobileRouteSelection(String value) {
        MobileRouteSelection = value;
    }

    @Expose
    private String MobileRouteSelection;

    /**
     * The InternalRequest fields are a separate group of String keys with no Mobile or Terminal
     * counterpart.
     */
    public String getInternalRequest() {
        return InternalRequest;
    }

    public void setInternalRequest(String value) {
        InternalRequest = value;
    }

    @Expose
    private String InternalRequest;

    public String getInternalRequestChoosePickForMaterialRequest() {
        return InternalRequestChoosePickForMaterialRequest;
    }

    public void setInternalRequestChoosePickForMaterialRequest(String value) {
        InternalRequestChoosePickForMaterialRequest = value;
    }

    @Expose
    private String InternalRequestChoosePickForMaterialRequest;

    public String getInternalRequestPrintPickDeliveryList() {
        return InternalRequestPrintPickDeliveryList;
    }

    public void setInternalRequestPrintPickDeliveryList(String value) {
        InternalRequestPrintPickDeliveryList = value;
    }

    @Expose
    private String InternalRequestPrintPickDeliveryList;

    public String getInternalRequestQuickPick() {
        return InternalRequestQuickPick;
    }

    public void setInternalRequestQuickPick(String value) {
        InternalRequestQuickPick = value;
    }

    @Expose
    private String InternalRequestQuickPick;

    public String getTerminalModule() {
        return TerminalModule;
    }

    public void setTerminalModule(String value) {
        TerminalModule = value;
    }

    /**
     * A separate key from MobileModule; the two are parsed independently and may hold different
     * values.
     */
    @Expose
    private String TerminalModule;

    public String getTerminalMaterialBeginWithoutScan() {
        return TerminalMaterialBeginWithoutScan;
    }

    public void setTerminalMaterialBeginWithoutScan(String value) {
        TerminalMaterialBeginWithoutScan = value;
    }

    @Expose
    private String TerminalMaterialBeginWithoutScan;

    public String getTerminalMaterialDeliveryWithoutScan() {
        return TerminalMaterialDeliveryWithoutScan;
    }

    public void setTerminalMaterialDeliveryWithoutScan(String value) {
        TerminalMaterialDeliveryWithoutScan = value;
    }

    @Expose
    private String TerminalMaterialDeliveryWithoutScan;

    public String getTerminalMaterialExceptionBeginWithoutScan() {
        return TerminalMaterialExceptionBeginWithoutScan;
    }

    public void setTerminalMaterialExceptionBeginWithoutScan(String value) {
        TerminalMaterialExceptionBeginWithoutScan = value;
    }

    @Expose
    private String TerminalMaterialExceptionBeginWithoutScan;

    public String getTerminalMaterialPickWithoutScan() {
        return TerminalMaterialPickWithoutScan;
    }

    public void setTerminalMaterialPickWithoutScan(String value) {
        TerminalMaterialPickWithoutScan = value;
    }

    @Expose
    private String TerminalMaterialPickWithoutScan;

    public String getTerminalMaterialExceptionPickWithoutScan() {
        return TerminalMaterialExceptionPickWithoutScan;
    }

    public void setTerminalMaterialExceptionPickWithoutScan(String value) {
        TerminalMaterialExceptionPickWithoutScan = value;
    }

    @Expose
    private String TerminalMaterialExceptionPickWithoutScan;

    public String getMessageRequestManual() {
        return MessageRequestManual;
    }

    public void setMessageRequestManual(String value) {
        MessageRequestManual = value;
    }

    @Expose
    private String MessageRequestManual;

    /**
     * Although it shares its name with the model class Asset, this is a String. That class is not
     * imported here, so within this file the name refers only to this field and its JSON key.
     */
    public String getAsset() {
        return Asset;
    }

    public void setAsset(String value) {
        Asset = value;
    }

    @Expose
    private String Asset;

    /**
     * PartRoute, without the Mobile prefix, is a different key from MobilePartRoute; filling one
     * does not fill the other.
     */
    public String getPartRoute() {
        return PartRoute;
    }

    public void setPartRoute(String value) {
        PartRoute = value;
    }

    @Expose
    private String PartRoute;

    public String getMobileEnableKeyboardScanner() {
        return MobileEnableKeyboardScanner;
    }

    public void setMobileEnableKeyboardScanner(String value) {
        MobileEnableKeyboardScanner = value;
    }

    /**
     * Stored as a String rather than a Boolean, so callers must compare its text themselves.
     */
    @Expose
    private String MobileEnableKeyboardScanner;

    public Prefixes getPrefixes() {
        return prefixes;
    }

    public void setPrefixes(Prefixes value) {
        prefixes = value;
    }

    /**
     * prefixes is the only nested object here. Gson builds a Prefixes instance from a JSON object
     * under the lower-case key prefixes and leaves it null if the key is missing, so check it
     * before reading its members.
     */
    @Expose
    private Prefixes prefixes;

    /**
     * Returned exactly as received; this class neither copies it elsewhere nor clears it.
     */
    public String getTokenSession() {
        return tokenSession;
    }

    public void setTokenSession(String value) {
        tokenSession = value;
    }

    @Expose
    private String tokenSession;

    /**
     * The four Boolean fields from here down behave like success: each is null when its key is
     * absent, so unbox only after a null check.
     */
    public Boolean getExceptionValidationActive() {
        return exceptionValidationActive;
    }

    public void setExceptionValidationActive(Boolean exceptionValidationActive) {
        this.exceptionValidationActive = exceptionValidationActive;
    }

    @Expose
    private Boolean exceptionValidationActive;

    public Boolean getMaterialPickValidationActive() {
        return materialPickValidationActive;
    }

    public void setMaterialPickValidationActive(Boolean materialPickValidationActive) {
        this.materialPickValidationActive = materialPickValidationActive;
    }

    @Expose
    private Boolean materialPickValidationActive;

    public Boolean getMaterialAutoComplete() {
        return materialAutoComplete;
    }

    public void setMaterialAutoComplete(Boolean materialAutoComplete) {
        this.materialAutoComplete = materialAutoComplete;
    }

    @Expose
    private Boolean materialAutoComplete;

    public Boolean getMaterialDeliveryValidationActive() {
        return materialDeliveryValidationActive;
    }

    public void setMaterialDeliveryValidationActive(Boolean materialDeliveryValidationActive) {
        this.materialDeliveryValidationActive = materialDeliveryValidationActive;
    }

    @Expose
    private Boolean materialDeliveryValidationActive;

    /**
     * This field and the four below it have getters only. Being private with no setter, their
     * values come solely from the parsed reply.
     */
    public String getScanProcessType() {
        return scanProcessType;
    }

    @Expose
    private String scanProcessType;

    /**
     * Handed back as the raw string; this class does not split it into separate characters or
     * check its contents.
     */
    public String getCharactersToRemoveForScanProcess() {
        return charactersToRemoveForScanProcess;
    }

    @Expose
    private String charactersToRemoveForScanProcess;

    /**
     * The three ...Seq strings match by name the materialPickValidationActive,
     * exceptionValidationActive and materialDeliveryValidationActive flags, but nothing here links
     * them. A sequence may be present while its flag is null, or the reverse.
     */
    public String getMaterialPickValidationSeq() {
        return materialPickValidationSeq;
    }

    @Expose
    private String materialPickValidationSeq;

    public String getExceptionValidationSeq() {
        return exceptionValidationSeq;
    }

    @Expose
    private String exceptionValidationSeq;

    public String getMaterialDeliveryValidationSeq() {
        return materialDeliveryValidationSeq;
    }

    /**
     * The last read-only field; like the others, it is null when the key is missing from the
     * reply.
     */
    @Expose
    private String materialDeliveryValidationSeq;
}
