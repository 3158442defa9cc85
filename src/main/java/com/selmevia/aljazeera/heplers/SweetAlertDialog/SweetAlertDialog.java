/*
 * Each override calls the library setter, ignores its result and returns this. A chain such as
 * setTitleText(...).setContentText(...).setConfirmClickListener(...) therefore stays typed as this
 * subclass.
 */
package com.selmevia.aljazeera.heplers.SweetAlertDialog;

import android.content.Context;

/**
 * The library's alert dialog, with setters that return this type so calls chain, and a click
 * listener that receives this type.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        // The library hands its own dialog to the listener. This lambda drops that argument and
        // passes this subclass instance instead, so the caller's OnSweetClickListener gets the
        // richer type.
        super.setConfirmClickListener(dialog -> listener.onClick(this));
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
