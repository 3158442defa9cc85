/*
 * Declares no members; it is a plain Fragment with default lifecycle and no view.
 */
package com.selmevia.aljazeera.fragments;

import androidx.fragment.app.Fragment;

public class BranchesFragment extends Fragment {
}
