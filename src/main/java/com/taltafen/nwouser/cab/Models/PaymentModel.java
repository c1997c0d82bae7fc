/*
 * Plain holder for one payment option, either cash or a saved card, with the card's brand, holder
 * and last digits kept as strings. Unlike DriverModel it is neither Serializable nor Parcelable,
 * so it cannot go into an Intent extra as it is.
 */
package com.taltafen.nwouser.cab.Models;

public class PaymentModel {

    private String paymentID;
    private String paymentType;
    private String paymentText;
    private String paymentImage;
    private String paymentCardHolder;
    private String brandType;
    /**
     * Holds the card's trailing digits as text, so leading zeros survive, for example "0042".
     */
    private String cardLastNumbers;
    /**
     * Expiry month and year are strings, so a value like "07" keeps its leading zero.
     */
    private String expiryMonth;
    private String expiryYear;

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentText() {
        return paymentText;
    }

    public void setPaymentText(String paymentText) {
        this.paymentText = paymentText;
    }

    public void setPaymentImage(String paymentImage) {
        this.paymentImage = paymentImage;
    }

    public String getPaymentCardHolder() {
        return paymentCardHolder;
    }

    public void setPaymentCardHolder(String paymentCardHolder) {
        this.paymentCardHolder = paymentCardHolder;
    }

    public String getBrandType() {
        return brandType;
    }

    public void setBrandType(String brandType) {
        this.brandType = brandType;
    }

    public String getCardLastNumbers() {
        return cardLastNumbers;
    }

    public void setCardLastNumbers(String cardLastNumbers) {
        this.cardLastNumbers = cardLastNumbers;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }
}
