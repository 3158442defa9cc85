/*
 * Serializes as sessionId next to a nested "data" object holding mobile number, national id and
 * customer code.
 */
package com.selmevia.aljazeera.model.ForgetPassword;

/**
 * Request body of the forget-password call.
 */
public class ForgetPasswordData {
    private String sessionId;
    private ForgetPasswordDataItem data;

    public ForgetPasswordData(String sessionId, ForgetPasswordDataItem data) {
        this.sessionId = sessionId;
        this.data = data;
    }
}
