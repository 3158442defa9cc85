/*
 * Gson fills this from the server's JSON, and absent keys stay null.
 */
package com.selmevia.aljazeera.model.RegisterMobile;

/**
 * Reply of the mobile registration and forget-MPIN calls.
 */
public class RegMobileResult {
    private String statusCode;
    private String message;
    /**
     * The KYC flags and the customer code arrive as strings, not booleans, so their values are
     * whatever text the server sends and must be compared as text.
     */
    private String isKYCEnabled;
    private String isKYCComplete;
    private String customerCode;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getIsKYCEnabled() {
        return isKYCEnabled;
    }

    public String getIsKYCComplete() {
        return isKYCComplete;
    }

    public String getCustomerCode() {
        return customerCode;
    }
}
