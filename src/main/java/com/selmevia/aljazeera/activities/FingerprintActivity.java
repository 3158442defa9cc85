/*
 * An activity with no members of its own, so it behaves exactly like a plain AppCompatActivity.
 */
package com.selmevia.aljazeera.activities;

import androidx.appcompat.app.AppCompatActivity;

public class FingerprintActivity extends AppCompatActivity {
}
