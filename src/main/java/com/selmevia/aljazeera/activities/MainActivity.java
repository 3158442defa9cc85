/*
 * Hosts a three-page pager of fragments and exposes it through a static field that other classes
 * reach as MainActivity.viewPager. onCreate sets up image loading, inflates the layout and
 * installs an adapter that builds each page on demand. The Up button is routed to back navigation,
 * and two helpers handle the rest: one hides the keyboard and the other ends the session by
 * replacing the whole task with the registration screen.
 */
package com.selmevia.aljazeera.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.fragments.EKYCFragment;
import com.selmevia.aljazeera.fragments.ForgetPasswordFragment;
import com.selmevia.aljazeera.fragments.HomeFragment;
import com.selmevia.aljazeera.heplers.CustomViewPager;
import com.selmevia.aljazeera.heplers.SessionManager;

/**
 * The screen a logged-in user lands in: a pager of the home, e-KYC and MPIN recovery pages.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static and public, so it outlives this instance. Each onCreate overwrites it with the new
     * activity's pager. Any class can reach it without a reference to the activity.
     */
    public static CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before any of its drawee views are inflated, so this has to
        // come before setContentView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and
        // its neighbours stop at STARTED. FragmentPagerAdapter calls getItem only when no fragment
        // is already kept for that position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is home, 1 is e-KYC, and every other position falls to default. Page
                // 2 and any out-of-range position therefore get a ForgetPasswordFragment.
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance();
                    case 1:
                        return EKYCFragment.newInstance();
                    default:
                        return new ForgetPasswordFragment();
                }
            }

            @Override
            public int getCount() {
                // This must match the cases in getItem. Raising it without adding a case would
                // make the extra pages ForgetPasswordFragment as well.
                return 3;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Every item other than Home is left to the superclass, which returns its own result.
        return super.onOptionsItemSelected(item);
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the method does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Logs the user out: the session is marked out and the registration screen takes over, which
     * sends a logged-in user on to MPIN login.
     */
    public void sessionOut() {
        new SessionManager(this).setIsSessionOut(true);
        Intent intent = new Intent(this, RegisterActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task and makes the
        // registration screen its root, so Back cannot return here. The finish() call then ends
        // this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
