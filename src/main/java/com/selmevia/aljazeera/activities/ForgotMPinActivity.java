/*
 * An activity that declares nothing, so all of its behavior comes from AppCompatActivity.
 */
package com.selmevia.aljazeera.activities;

import androidx.appcompat.app.AppCompatActivity;

public class ForgotMPinActivity extends AppCompatActivity {
}
