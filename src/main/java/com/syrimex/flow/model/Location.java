/*
 * A named location with a sequence number, built on the shared base model; unlike the annotated
 * models, its fields carry no @Expose marks.
 */
package com.syrimex.flow.model;

public class Location extends BaseModel {
    private Integer locationSequence;
    private String name;

    public Integer getLocationSequence() {
        return locationSequence;
    }

    public void setLocationSequence(Integer locationSequence) {
        this.locationSequence = locationSequence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
