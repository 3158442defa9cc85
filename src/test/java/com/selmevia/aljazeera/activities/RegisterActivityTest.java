package com.selmevia.aljazeera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmevia.aljazeera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void notLoggedInShowsTheRegistrationForm() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eTxt_mobile_no).getVisibility());
        assertNotNull(activity.findViewById(R.id.eTxt_country_code));
        assertNotNull(activity.findViewById(R.id.eTxt_national_id));
        assertEquals("Login", ((Button) activity.findViewById(R.id.btn_Login)).getText().toString());
        assertEquals("Forgot MPIN?", ((TextView) activity.findViewById(R.id.txt_forgot_mpin)).getText().toString());
    }
}
