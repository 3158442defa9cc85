/*
 * The forget-password reply: a status code and a message, both kept as strings.
 */
package com.selmevia.aljazeera.model.ForgetPassword;

public class ForgetPasswordResult {
    private String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
