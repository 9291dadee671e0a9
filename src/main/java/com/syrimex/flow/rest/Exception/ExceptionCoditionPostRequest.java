/*
 * Body for the exceptionDelivery call. On top of the device id and session token, it carries the
 * user, the delivery, the chosen exception condition id, the entered delivered quantity and an
 * isDelivery flag. The flags boolDeliveryQuantity and boolNotificationOnly are transient, so Gson
 * leaves them out of the JSON body and they can only be read back through their getters. toString
 * prints all seven local fields for logging.
 */
package com.syrimex.flow.rest.Exception;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class ExceptionCoditionPostRequest extends BaseBodyRequestData {

    /**
     * Strings equal to the JSON name of exceptionConditionId and to the name of the
     * boolDeliveryQuantity field.
     */
    public static final String EXCEPTION_CONDITION_ID = "exceptionConditionId";
    public static final String BOOL_DELIVERY_QTY = "boolDeliveryQuantity";

    @SerializedName("userName")
    public String userName;

    @SerializedName("deliveryId")
    public String deliveryId;

    @SerializedName("exceptionConditionId")
    public String exceptionConditionId;

    /**
     * The quantity is kept as a String, so it goes out as a JSON string rather than a number. A
     * default Gson leaves out null fields, so a null quantity drops the key.
     */
    @SerializedName("enteredDeliveredQty")
    public String enteredDeliveredQty;

    /**
     * A boxed Boolean: if it is left null, a default Gson omits the key instead of sending false.
     */
    @SerializedName("isDelivery")
    public Boolean isDelivery;

    @Expose
    private transient Boolean boolDeliveryQuantity;

    @Expose
    private transient Boolean boolNotificationOnly;


    /**
     * Stores each argument as given, with no null checks. By this point the implicit parent
     * constructor has already filled androidUid and tokenSession.
     */
    public ExceptionCoditionPostRequest(String userName, String deliveryId, String exceptionCondutionId,
                                        String enteredDeliveredQty, Boolean isDelivery, Boolean boolDeliveryQuantity,
                                        Boolean boolNotificationOnly) {
        this.userName = userName;
        this.deliveryId = deliveryId;
        this.exceptionConditionId = exceptionCondutionId;
        this.enteredDeliveredQty = enteredDeliveredQty;
        this.isDelivery = isDelivery;
        this.boolDeliveryQuantity = boolDeliveryQuantity;
        this.boolNotificationOnly = boolNotificationOnly;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getExceptionConditionId() {
        return exceptionConditionId;
    }

    public void setExceptionConditionId(String exceptionConditionId) {
        this.exceptionConditionId = exceptionConditionId;
    }

    public String getEnteredDeliveredQty() {
        return enteredDeliveredQty;
    }

    public void setEnteredDeliveredQty(String enteredDeliveredQty) {
        this.enteredDeliveredQty = enteredDeliveredQty;
    }

    public Boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(Boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public Boolean getBoolDeliveryQuantity() {
        return boolDeliveryQuantity;
    }

    public void setBoolDeliveryQuantity(Boolean boolDeliveryQuantity) {
        this.boolDeliveryQuantity = boolDeliveryQuantity;
    }

    public Boolean getBoolNotificationOnly() {
        return boolNotificationOnly;
    }

    public void setBoolNotificationOnly(Boolean boolNotificationOnly) {
        this.boolNotificationOnly = boolNotificationOnly;
    }

    /**
     * Includes the two transient flags, so the logged text holds more than the JSON that is sent.
     * It leaves out the inherited device id and token.
     */
    @Override
    public String toString() {
        return "ExceptionCoditionPostRequest{" +
                "userName='" + userName + '\'' +
                ", deliveryId='" + deliveryId + '\'' +
                ", exceptionConditionId='" + exceptionConditionId + '\'' +
                ", enteredDeliveredQty='" + enteredDeliveredQty + '\'' +
                ", isDelivery=" + isDelivery +
                ", boolDeliveryQuantity=" + boolDeliveryQuantity +
                ", boolNotificationOnly=" + boolNotificationOnly +
                '}';
    }
}
