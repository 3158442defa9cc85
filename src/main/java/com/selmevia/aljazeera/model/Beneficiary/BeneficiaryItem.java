/*
 * Parcelable, so a chosen beneficiary can travel in an Intent extra, as
 * HomeBeneficiaryListFragment does. It has no public constructor: instances come from Gson filling
 * a reply or from CREATOR rebuilding one from a Parcel. The Parcel constructor and writeToParcel
 * must read and write the three strings in the same order, benfName, currencyCode, servNO, or the
 * fields come back swapped.
 */
package com.selmevia.aljazeera.model.Beneficiary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One beneficiary of the customer: whom the money goes to, in which currency, under which
 * service number.
 */
public class BeneficiaryItem implements Parcelable {
    private String benfName;
    private String currencyCode;
    private String servNO;

    protected BeneficiaryItem(Parcel in) {
        benfName = in.readString();
        currencyCode = in.readString();
        servNO = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild items from a Parcel, so it must stay
     * public, static and final.
     */
    public static final Creator<BeneficiaryItem> CREATOR = new Creator<BeneficiaryItem>() {
        @Override
        public BeneficiaryItem createFromParcel(Parcel in) {
            return new BeneficiaryItem(in);
        }

        @Override
        public BeneficiaryItem[] newArray(int size) {
            return new BeneficiaryItem[size];
        }
    };

    public String getBenfName() {
        return benfName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getServNO() {
        return servNO;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(benfName);
        dest.writeString(currencyCode);
        dest.writeString(servNO);
    }
}
