/*
 * Builds a vertical list of tappable currency rows from the dialog's arguments. A tap reports the
 * currency to the target fragment and closes the sheet.
 */
package com.selmevia.aljazeera.heplers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Offers the currencies given as arguments "currency1" to "currency3"; the one tapped goes to the
 * target fragment's onItemClick.
 */
public class CurrencyBottomSheetDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Rows appear in the fixed order currency1, currency2, currency3. A missing key is skipped
        // rather than shown blank, so there can be anywhere from zero to three rows.
        for (String key : new String[]{"currency1", "currency2", "currency3"}) {
            // getArguments must have been set before the sheet is shown. Otherwise this line has
            // no Bundle to read from.
            final String currency = getArguments().getString(key);
            if (currency == null) {
                continue;
            }
            TextView item = new TextView(getContext());
            item.setText(currency);
            item.setTextSize(18);
            // setPadding takes raw pixels, while setTextSize(18) uses scaled pixels (sp).
            item.setPadding(48, 36, 48, 36);
            item.setOnClickListener(v -> {
                ((ItemClickListener) getTargetFragment()).onItemClick(currency);
                dismiss();
            });
            list.addView(item);
        }
        return list;
    }
}
