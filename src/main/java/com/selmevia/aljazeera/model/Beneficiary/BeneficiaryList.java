/*
 * The beneficiary call's reply as Gson fills it. Callers check for statusCode "200" before reading
 * the response list.
 */
package com.selmevia.aljazeera.model.Beneficiary;

import java.util.List;

public class BeneficiaryList {
    private String statusCode;
    private List<BeneficiaryItem> response;

    public String getStatusCode() {
        return statusCode;
    }

    public List<BeneficiaryItem> getResponse() {
        return response;
    }
}
