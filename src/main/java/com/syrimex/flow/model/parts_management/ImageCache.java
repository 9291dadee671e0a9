package com.syrimex.flow.model.parts_management;

import co.uk.rushorm.core.RushObject;

/**
 * Locally stored image of a part (base64), valid while the server's image date for the part
 * equals lastUpdated.
 */
public class ImageCache extends RushObject {

    private Long partId;
    private String imageBase64;
    private Long lastUpdated;

    public ImageCache() {
    }

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public Long getLastUpdated() {
        // Returns -1 in place of null, as PartWorkStation.getImageUpdatedDate does, so the two
        // dates compare the same way.
        return lastUpdated != null ? lastUpdated : -1L;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        return "ImageCache{" +
                "partId=" + partId +
                ", lastUpdated=" + lastUpdated +
                ", imageBase64 length=" + (imageBase64 != null ? imageBase64.length() : 0) +
                '}';
    }
}
