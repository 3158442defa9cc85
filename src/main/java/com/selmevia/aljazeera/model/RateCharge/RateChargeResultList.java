/*
 * The rate-charge reply: statusCode and message next to a nested RateCharge holding the priced
 * figures. CustomViewPager can hold one of these for later pages.
 */
package com.selmevia.aljazeera.model.RateCharge;

public class RateChargeResultList {
    private String statusCode;
    private String message;
    private RateCharge response;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public RateCharge getResponse() {
        return response;
    }

    /**
     * The priced amount: what the beneficiary receives (fcyAmount), what the sender pays
     * (locVsSndAmt), and the rates each way (dRate: foreign per local, mRate: local per foreign).
     */
    public static class RateCharge {
        /**
         * These are boxed Doubles, so any figure the reply leaves out reads as null. Unboxing it
         * into a primitive double would throw NullPointerException.
         */
        private Double fcyAmount;
        private Double dRate;
        private Double locVsSndAmt;
        private Double mRate;

        public Double getFcyAmount() {
            return fcyAmount;
        }

        public Double getDRate() {
            return dRate;
        }

        public Double getLocVsSndAmt() {
            return locVsSndAmt;
        }

        public Double getMRate() {
            return mRate;
        }
    }
}
