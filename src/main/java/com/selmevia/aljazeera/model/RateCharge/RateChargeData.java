/*
 * The rate-charge request body: sessionId next to the pricing item nested under the key "data".
 */
package com.selmevia.aljazeera.model.RateCharge;

public class RateChargeData {
    private String sessionId;
    private RateChargeDataItem data;

    public RateChargeData(String sessionId, RateChargeDataItem data) {
        this.sessionId = sessionId;
        this.data = data;
    }
}
