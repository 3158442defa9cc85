/*
 * Lets a ViewPager's swiping be switched off while still allowing code to change pages. It also
 * carries a few values that other screens set through plain setters. Touch handling defers to
 * ViewPager only while pagingEnabled is true, and the other fields play no part in it.
 */
package com.selmevia.aljazeera.heplers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.selmevia.aljazeera.model.Beneficiary.BeneficiaryItem;
import com.selmevia.aljazeera.model.RateCharge.RateChargeResultList;

/**
 * The main pager. It keeps what the home screen hands on to the transfer page, and swiping can be
 * turned off.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts out true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;
    private RateChargeResultList rateChargeResultList;
    private BeneficiaryItem beneficiaryItem;
    private boolean fromTransfer;
    private String amount;
    private String amountType;

    /**
     * Layout inflation uses this two-argument constructor, so the pager can be declared in XML.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits. When paging is disabled, super is never called, so a swipe is
        // neither consumed nor turned into a page change. setCurrentItem still moves pages.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here while disabled means the pager never steals touches, so child views
        // keep receiving them.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setRateChargeResultList(RateChargeResultList rateChargeResultList) {
        this.rateChargeResultList = rateChargeResultList;
    }

    public void setBeneficiaryItem(BeneficiaryItem beneficiaryItem) {
        this.beneficiaryItem = beneficiaryItem;
    }

    public void setFromTransfer(boolean fromTransfer) {
        this.fromTransfer = fromTransfer;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }
}
