/*
 * Carries a workstation's id and name plus four Boolean flags, mapped to and from JSON by Gson
 * through its exposed fields, with only getters and setters and no equality or derived values.
 */
package com.syrimex.flow.model.parts_management;

import com.google.gson.annotations.Expose;

public class WorkStation {

    @Expose
    private Long workstationId;
    @Expose
    private String workstationName;
    /**
     * Boxed Booleans, so a flag absent from the JSON stays null rather than false, and callers
     * that unbox it must handle null.
     */
    @Expose
    private Boolean image;
    @Expose
    private Boolean partNumber;
    @Expose
    private Boolean requestInformation;
    @Expose
    private Boolean elapsedTime;

    public Long getWorkstationId() {
        return workstationId;
    }

    public void setWorkstationId(Long workstationId) {
        this.workstationId = workstationId;
    }

    public String getWorkstationName() {
        return workstationName;
    }

    public void setWorkstationName(String workstationName) {
        this.workstationName = workstationName;
    }

    public Boolean getImage() {
        return image;
    }

    public void setImage(Boolean image) {
        this.image = image;
    }

    public Boolean getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(Boolean partNumber) {
        this.partNumber = partNumber;
    }

    public Boolean getRequestInformation() {
        return requestInformation;
    }

    public void setRequestInformation(Boolean requestInformation) {
        this.requestInformation = requestInformation;
    }

    public Boolean getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(Boolean elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
}
