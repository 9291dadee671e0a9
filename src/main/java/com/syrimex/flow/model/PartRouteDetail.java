/*
 * Detail of one part route as received in a data response: instructions, tag, assigned group,
 * trigger location, part and description. Only partRouteId has a setter, so callers can attach the
 * parent route id after deserialization while the other fields stay as received.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.rest.BaseDataResponse;

public class PartRouteDetail extends BaseDataResponse {

    @Expose
    private String instructions;

    @Expose
    private String tagID;

    @Expose
    private String assignedGroup;

    @Expose
    private Integer partRouteNumber;

    @Expose
    private String triggerLocation;

    @Expose
    private String partNumber;

    @Expose
    private String description;

    @Expose
    private String partRouteId;

    public String getInstructions() {
        return instructions;
    }

    public String getTagID() {
        return tagID;
    }

    public String getAssignedGroup() {
        return assignedGroup;
    }

    public Integer getPartRouteNumber() {
        return partRouteNumber;
    }

    public String getTriggerLocation() {
        return triggerLocation;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getPartRouteId() {
        return partRouteId;
    }

    public void setPartRouteId(String partRouteId) {
        this.partRouteId = partRouteId;
    }

    /**
     * Multi-line, tab-indented dump for logs; description and partRouteId are left out, and null
     * fields print as the text null.
     */
    @Override
    public String toString() {
        return "\t\tPartRouteDetail{" + '\n' +
                "instructions='" + instructions + '\'' + '\n' +
                ", tagId='" + tagID + '\'' + '\n' +
                ", assignedGroup='" + assignedGroup + '\'' + '\n' +
                ", \t\t\t  partRouteNumber=" + partRouteNumber + '\n' +
                ", triggerLocation='" + triggerLocation + '\'' + '\n' +
                ", partNumber='" + partNumber + '\'' + '\n' +
                '\t' + '\t' + '\t' + '}';
    }
}
