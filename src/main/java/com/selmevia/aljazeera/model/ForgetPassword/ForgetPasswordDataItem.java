/*
 * The inner object of the forget-password request, whose three fields become the JSON keys
 * mobileNo, nationalId and custCode.
 */
package com.selmevia.aljazeera.model.ForgetPassword;

public class ForgetPasswordDataItem {
    private String mobileNo;
    private String nationalId;
    private String custCode;

    public ForgetPasswordDataItem(String mobileNo, String nationalId, String custCode) {
        this.mobileNo = mobileNo;
        this.nationalId = nationalId;
        this.custCode = custCode;
    }
}
