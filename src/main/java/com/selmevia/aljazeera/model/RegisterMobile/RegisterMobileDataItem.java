/*
 * Gson serializes the fields under their own names.
 */
package com.selmevia.aljazeera.model.RegisterMobile;

/**
 * The customer's mobile number and ID, with the device they register from.
 */
public class RegisterMobileDataItem {
    private String mobileNo;
    private String idNo;
    private String deviceType;
    private String deviceId;

    public RegisterMobileDataItem(String mobileNo, String idNo, String deviceType, String deviceId) {
        this.mobileNo = mobileNo;
        this.idNo = idNo;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
    }

    /**
     * This form leaves deviceType and deviceId null. The Gson built by
     * GsonConverterFactory.create() skips null fields by default, so those keys are then missing
     * from the JSON entirely.
     */
    public RegisterMobileDataItem(String mobileNo, String idNo) {
        this.mobileNo = mobileNo;
        this.idNo = idNo;
    }
}
