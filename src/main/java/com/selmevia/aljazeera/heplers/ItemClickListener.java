/*
 * A callback that receives one chosen string. CurrencyBottomSheetDialog calls it on its target
 * fragment with the tapped currency.
 */
package com.selmevia.aljazeera.heplers;

public interface ItemClickListener {
    void onItemClick(String item);
}
