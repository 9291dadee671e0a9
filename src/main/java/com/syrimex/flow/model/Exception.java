package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

/**
 * An exception condition the user can raise on a delivery (not a java exception, nor a
 * DeliveryException).
 */
public class Exception {
    @Expose
    private String idException;
    @Expose
    private String name;
    @Expose
    private Boolean deliveryQuantity;
    @Expose
    private Boolean notificationOnly;
    @Expose
    private Integer quantity;

    public String getIdException() {
        return idException;
    }

    public String getName() {
        return name;
    }

    public Boolean getDeliveryQuantity() {
        return deliveryQuantity;
    }

    public Boolean getNotificationOnly() {
        return notificationOnly;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
