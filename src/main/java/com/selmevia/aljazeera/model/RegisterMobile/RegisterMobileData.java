/*
 * Nests the item under the JSON key "data". Unlike the other request wrappers, it carries no
 * sessionId.
 */
package com.selmevia.aljazeera.model.RegisterMobile;

/**
 * Request body of the mobile registration and forget-MPIN calls.
 */
public class RegisterMobileData {
    private RegisterMobileDataItem data;

    public RegisterMobileData(RegisterMobileDataItem data) {
        this.data = data;
    }
}
