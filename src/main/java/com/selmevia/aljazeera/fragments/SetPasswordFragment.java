/*
 * Extends the AndroidX Fragment with no fields, methods or overrides of its own.
 */
package com.selmevia.aljazeera.fragments;

import androidx.fragment.app.Fragment;

public class SetPasswordFragment extends Fragment {
}
