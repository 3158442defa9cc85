/*
 * Gson turns the fields sessionId and custCode into JSON keys of the same names. Renaming either
 * one changes what the server receives.
 */
package com.selmevia.aljazeera.model.Beneficiary;

/**
 * Request body naming the session and the customer; used for the beneficiary list and the
 * welcome message.
 */
public class BeneficiaryData {
    private String sessionId;
    private String custCode;

    public BeneficiaryData(String sessionId, String custCode) {
        this.sessionId = sessionId;
        this.custCode = custCode;
    }
}
