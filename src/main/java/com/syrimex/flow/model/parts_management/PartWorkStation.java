/*
 * Holds one part-at-a-location entry read and written through Gson, with its route, part and
 * location ids, part number and description, two request counts, elapsed-time text and an image
 * timestamp. getRequestLongTimeElapsed turns the elapsed text into milliseconds, and
 * getImageUpdatedDate replaces a missing timestamp with -1. equals and hashCode both cover the
 * same eleven private fields and leave out lock, so entries that differ only in lock are equal and
 * hash alike.
 */
package com.syrimex.flow.model.parts_management;

import com.google.gson.annotations.Expose;

public class PartWorkStation {

    @Expose
    private Long partRouteId;
    @Expose
    private String locationName;
    @Expose
    private Long partRouteNumber;
    @Expose
    private Long partId;
    @Expose
    private Long locationId;
    @Expose
    private String partNumber;
    @Expose
    private Long numPickRequests;
    @Expose
    private String partSmartDescription;
    @Expose
    private Long numRequests;
    @Expose
    private String requestTimeElapsed;
    @Expose
    private Long imageUpdatedDate;

    /**
     * Public and serialized by Gson like the other fields, starting at false, but neither equals
     * nor hashCode reads it.
     */
    @Expose
    public boolean lock = false;

    public Long getPartRouteId() {
        return partRouteId;
    }

    public void setPartRouteId(Long partRouteId) {
        this.partRouteId = partRouteId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Long getPartRouteNumber() {
        return partRouteNumber;
    }

    public void setPartRouteNumber(Long partRouteNumber) {
        this.partRouteNumber = partRouteNumber;
    }

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public Long getNumPickRequests() {
        return numPickRequests;
    }

    public void setNumPickRequests(Long numPickRequests) {
        this.numPickRequests = numPickRequests;
    }

    public String getPartSmartDescription() {
        return partSmartDescription;
    }

    public void setPartSmartDescription(String partSmartDescription) {
        this.partSmartDescription = partSmartDescription;
    }

    public Long getNumRequests() {
        return numRequests;
    }

    public void setNumRequests(Long numRequests) {
        this.numRequests = numRequests;
    }

    public String getRequestTimeElapsed() {
        return requestTimeElapsed;
    }

    // Parses "hours:minutes" into milliseconds
    public long getRequestLongTimeElapsed(){
        // Expects "hours:minutes" text; "2:30" gives 2*60*60*1000 + 30*60*1000 = 9,000,000 ms, and
        // any third part such as seconds is ignored. A null value throws NullPointerException,
        // text without a colon throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        long tempTime = 0;
        String[] arr = requestTimeElapsed.split(":");
        tempTime += Long.parseLong(arr[0]) * 60 * 60 * 1000;
        tempTime += Long.parseLong(arr[1]) * 60 * 1000;
        return tempTime;
    }

    public void setRequestTimeElapsed(String requestTimeElapsed) {
        this.requestTimeElapsed = requestTimeElapsed;
    }

    public Long getImageUpdatedDate() {
        // Callers always get a non-null value, -1 when unset. equals and hashCode read the raw
        // field instead, so a null date and an explicit -1 count as different.
        return imageUpdatedDate != null ? imageUpdatedDate : -1L;
    }

    public void setImageUpdatedDate(Long imageUpdatedDate) {
        this.imageUpdatedDate = imageUpdatedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PartWorkStation that = (PartWorkStation) o;

        // Fields are checked one by one and the first mismatch returns false; in each check a null
        // matches only another null.
        if (partRouteId != null ? !partRouteId.equals(that.partRouteId) : that.partRouteId != null)
            return false;
        if (locationName != null ? !locationName.equals(that.locationName) : that.locationName != null)
            return false;
        if (partRouteNumber != null ? !partRouteNumber.equals(that.partRouteNumber) : that.partRouteNumber != null)
            return false;
        if (partId != null ? !partId.equals(that.partId) : that.partId != null)
            return false;
        if (locationId != null ? !locationId.equals(that.locationId) : that.locationId != null)
            return false;
        if (partNumber != null ? !partNumber.equals(that.partNumber) : that.partNumber != null)
            return false;
        if (numPickRequests != null ? !numPickRequests.equals(that.numPickRequests) : that.numPickRequests != null)
            return false;
        if (partSmartDescription != null ? !partSmartDescription.equals(that.partSmartDescription) : that.partSmartDescription != null)
            return false;
        if (numRequests != null ? !numRequests.equals(that.numRequests) : that.numRequests != null)
            return false;
        if (requestTimeElapsed != null ? !requestTimeElapsed.equals(that.requestTimeElapsed) : that.requestTimeElapsed != null)
            return false;
        return imageUpdatedDate != null ? imageUpdatedDate.equals(that.imageUpdatedDate) : that.imageUpdatedDate == null;

    }

    @Override
    public int hashCode() {
        // Combines the same eleven fields as equals with the 31 multiplier, with null counted as
        // 0, so equal objects always get equal hashes.
        int result = partRouteId != null ? partRouteId.hashCode() : 0;
        result = 31 * result + (locationName != null ? locationName.hashCode() : 0);
        result = 31 * result + (partRouteNumber != null ? partRouteNumber.hashCode() : 0);
        result = 31 * result + (partId != null ? partId.hashCode() : 0);
        result = 31 * result + (locationId != null ? locationId.hashCode() : 0);
        result = 31 * result + (partNumber != null ? partNumber.hashCode() : 0);
        result = 31 * result + (numPickRequests != null ? numPickRequests.hashCode() : 0);
        result = 31 * result + (partSmartDescription != null ? partSmartDescription.hashCode() : 0);
        result = 31 * result + (numRequests != null ? numRequests.hashCode() : 0);
        result = 31 * result + (requestTimeElapsed != null ? requestTimeElapsed.hashCode() : 0);
        result = 31 * result + (imageUpdatedDate != null ? imageUpdatedDate.hashCode() : 0);
        return result;
    }
}
