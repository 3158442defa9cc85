/*
 * Wraps a material Snackbar moved to the top of its frame, and holds each shown one strongly until
 * its dismissal callback fires.
 */
package com.androidadvance.topsnackbar;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the TSnackbar library (not served by any registry): material's Snackbar, placed at
 * the top of the window instead of the bottom.
 */
public final class TSnackbar {

    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    /**
     * The snackbars waiting or on screen until they are dismissed: material's manager holds them
     * only weakly, and one waiting for another to go could otherwise be lost.
     */
    private static final Set<Snackbar> SHOWN = new HashSet<>();

    private final Snackbar snackbar;

    private TSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View bar = snackbar.getView();
        if (bar.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
            params.gravity = Gravity.TOP;
            bar.setLayoutParams(params);
        }
        return new TSnackbar(snackbar);
    }

    public void show() {
        SHOWN.add(snackbar);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar bar, int event) {
                SHOWN.remove(bar);
            }
        });
        snackbar.show();
    }
}
