/*
 * An activity subclass with no members, behaving as a bare AppCompatActivity.
 */
package com.selmevia.aljazeera.activities;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterNewActivity extends AppCompatActivity {
}
