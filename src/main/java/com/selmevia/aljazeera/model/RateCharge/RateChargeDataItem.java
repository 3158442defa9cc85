/*
 * Holds the fields of one pricing request, which Gson serializes under their own names.
 */
package com.selmevia.aljazeera.model.RateCharge;

/**
 * An amount to price: flag "L" when it is in the local (send) currency, "F" when it is in the
 * beneficiary's (receive) currency.
 */
public class RateChargeDataItem {
    private String custCode;
    private String servNo;
    private String flag;
    /**
     * The amount is a string, so it goes out exactly as the caller formatted it, with no rounding
     * or parsing here.
     */
    private String amount;
    private String currencyCode;

    public RateChargeDataItem(String custCode, String servNo, String flag, String amount, String currencyCode) {
        this.custCode = custCode;
        this.servNo = servNo;
        this.flag = flag;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }
}
