/*
 * Tests the home page of MainActivity. It covers the header currency and first beneficiary with
 * its rate, the welcome dialog shown once per session, and the expired-session path through
 * RegisterActivity to MPinLoginActivity. It also covers the two-way amount calculator and its
 * input limits, how failed, late and stale rate replies are handled, the currency sheet and
 * beneficiary list, transfer checks, menu navigation and the fingerprint offer. HomeFragment keeps
 * static fields that outlive an activity, so setUp and open reset them by reflection before each
 * build. Most tests call open, which builds the activity and waits for the first beneficiary and
 * rate to arrive from the backend stub.
 */
package com.selmevia.aljazeera.fragments;

import static com.selmevia.aljazeera.TestSupport.forgetEarlierSnackbars;
import static com.selmevia.aljazeera.TestSupport.findText;
import static com.selmevia.aljazeera.TestSupport.logInKnownCustomer;
import static com.selmevia.aljazeera.TestSupport.setStatic;
import static com.selmevia.aljazeera.TestSupport.settle;
import static com.selmevia.aljazeera.TestSupport.showsText;
import static com.selmevia.aljazeera.TestSupport.startBackend;
import static com.selmevia.aljazeera.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MPinLoginActivity;
import com.selmevia.aljazeera.activities.MainActivity;
import com.selmevia.aljazeera.activities.RegisterActivity;
import com.selmevia.aljazeera.heplers.CurrencyBottomSheetDialog;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.rest.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Reads and writes the same session as the app, so tests can expire it or flip fingerprint
     * flags before building the activity.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        forgetEarlierSnackbars();
        backend = startBackend(folder.getRoot());
        logInKnownCustomer(RuntimeEnvironment.getApplication());
        // focusedField is static and would otherwise carry the last focused amount field across
        // tests.
        setStatic(HomeFragment.class, "focusedField", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the home screen and waits for the beneficiaries and the first rate. */
    private void open() throws ReflectiveOperationException {
        // checkPageView is reset before every build because it is static and survives the previous
        // activity.
        setStatic(HomeFragment.class, "checkPageView", 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both texts are filled only after the beneficiary and rate replies, so later checks never
        // race the initial load.
        waitUntil(() -> !text(R.id.txt_beneficiary).isEmpty() && !text(R.id.txt_currency_calc).isEmpty());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Focus is requested before the text is set, because the test shows the field being typed into
     * decides which way the calculator prices.
     */
    private void type(int field, String amount) {
        view(field).requestFocus();
        ((EditText) view(field)).setText(amount);
    }

    /**
     * Returns the first SweetAlertDialog still showing, or null when none is, so waits can poll
     * it.
     */
    private static SweetAlertDialog sweetDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog && dialog.isShowing()) {
                return (SweetAlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Gives the resource id the drawable was created from, which lets flags be compared by
     * resource.
     */
    private static int drawableOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingHomeShowsTheUserAndTheFirstBeneficiaryWithItsRate() throws Exception {
        open();
        assertEquals("QAR", text(R.id.txt_from_currency));
        assertEquals(R.drawable.flag_default, drawableOf((ImageView) view(R.id.img_cash_from)));
        assertEquals("Rahul Nair", text(R.id.txt_beneficiary));
        assertEquals("INR", text(R.id.txt_to_currency));
        assertEquals(R.drawable.flag_default, drawableOf((ImageView) view(R.id.img_cash_to)));
        assertEquals("1 QAR = 22.85INR", text(R.id.txt_currency_calc));
        assertEquals("", text(R.id.eTxt_amount_to));

        Dialog welcome = ShadowDialog.getShownDialogs().get(0);
        assertTrue(showsText(welcome.getWindow().getDecorView(), "Welcome Ahmed Ali"));
        assertTrue(showsText(welcome.getWindow().getDecorView(), "Send money home with our best rates this month."));
        welcome.findViewById(R.id.btn_ok).performClick();
        assertFalse(welcome.isShowing());

        // once per session
        ShadowDialog.reset();
        open();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void anExpiredSessionLogsTheUserOutToMpinLogin() {
        session.setFingerprintEnabled(true);
        session.setSessionId("SESSION-GONE");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> sweetDialog() != null && ShadowDialog.getShownDialogs().size() == 2);
        Dialog welcome = ShadowDialog.getShownDialogs().get(0) == sweetDialog()
                ? ShadowDialog.getShownDialogs().get(1) : ShadowDialog.getShownDialogs().get(0);
        assertTrue(showsText(welcome.getWindow().getDecorView(), "Welcome Ahmed Ali"));
        assertFalse(welcome.findViewById(R.id.serverText).isShown());

        SweetAlertDialog expired = sweetDialog();
        assertEquals(activity.getString(R.string.session_expired), expired.getContentText());
        // Confirming marks the session as out and finishes the activity. The RegisterActivity it
        // starts is then built with that same intent and must go on to MPinLoginActivity.
        expired.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(session.getIsSessionOut());
        assertTrue(activity.isFinishing());
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());

        RegisterActivity next = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        assertEquals(MPinLoginActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCalculatorPricesEitherFieldIntoTheOther() throws Exception {
        open();
        type(R.id.eTxt_amount_from, "100");
        waitUntil(() -> text(R.id.eTxt_amount_to).equals("1942.25"));
        assertEquals("1 QAR = 22.85INR", text(R.id.txt_currency_calc));

        type(R.id.eTxt_amount_from, "12.");
        // A trailing point is typed as "12." and prices to "0".
        waitUntil(() -> text(R.id.eTxt_amount_to).equals("0"));

        type(R.id.eTxt_amount_to, "1000");
        waitUntil(() -> text(R.id.eTxt_amount_from).equals("58.76"));
        assertEquals("1INR = 0.043764 QAR", text(R.id.txt_currency_calc));

        ((EditText) view(R.id.eTxt_amount_to)).setText("");
        idle(500);
        assertEquals("", text(R.id.eTxt_amount_from));
        type(R.id.eTxt_amount_from, "250");
        waitUntil(() -> !text(R.id.eTxt_amount_to).isEmpty());
        ((EditText) view(R.id.eTxt_amount_from)).setText("");
        idle(500);
        assertEquals("", text(R.id.eTxt_amount_to));
    }

    @Test
    public void amountsKeepSevenDigitsBeforeThePointAndTwoAfter() throws Exception {
        open();
        EditText amount = (EditText) view(R.id.eTxt_amount_to);
        for (char c : "123456789".toCharArray()) {
            amount.append(String.valueOf(c));
        }
        assertEquals("1234567", amount.getText().toString());
        amount.setText("");
        for (char c : "12.3456".toCharArray()) {
            amount.append(String.valueOf(c));
        }
        assertEquals("12.34", amount.getText().toString());

        // a lone point is no number to compare
        amount.setText(".");
        // There is no assertion: the test passes if a delete key on a lone "." throws nothing.
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Test
    public void errorRepliesOfTheServerAreHandledAsFailures() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(500);
                }
            });
            server.start();
            ApiClient.BASE_URL = server.url("/").toString();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            type(R.id.eTxt_amount_from, "100");
            waitUntil(() -> server.getRequestCount() == 3);
            settle(300);
            Dialog welcome = ShadowDialog.getShownDialogs().get(0);
            assertTrue(showsText(welcome.getWindow().getDecorView(), "Welcome Ahmed Ali"));
            assertEquals("", text(R.id.txt_beneficiary));
            assertEquals("", text(R.id.eTxt_amount_to));
        }
    }

    @Test
    public void aRateFailureAfterLeavingIsNotShown() throws Exception {
        open();
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiClient.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        type(R.id.eTxt_amount_from, "100");
        controller.pause().stop().destroy();
        settle(300);
    }

    @Test
    public void ratesAreAskedInTheChosenCurrencyAndOnlyTheLatestReplyCounts() throws Exception {
        open();
        chooseCurrency("USD");
        List<String> sent = new CopyOnWriteArrayList<>();
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String body = request.getBody().readUtf8();
                    sent.add(body);
                    boolean first = body.contains("\"amount\":\"1.0\"");
                    return new MockResponse().setBodyDelay(first ? 500 : 0, TimeUnit.MILLISECONDS).setBody(
                            "{\"statusCode\":\"200\",\"response\":{\"fcyAmount\":" + (first ? 11 : 22)
                                    + ",\"dRate\":2,\"locVsSndAmt\":1,\"mRate\":0.5}}");
                }
            });
            server.start();
            ApiClient.BASE_URL = server.url("/").toString();
            type(R.id.eTxt_amount_from, "1");
            type(R.id.eTxt_amount_from, "12");
            waitUntil(() -> text(R.id.eTxt_amount_to).equals("22.0"));
            settle(800);
            assertEquals("22.0", text(R.id.eTxt_amount_to));
            // Exactly two requests were sent, and both carry the chosen USD code.
            assertEquals(2, sent.size());
            assertTrue(sent.stream().allMatch(body -> body.contains("\"currencyCode\":\"USD\"")));
        }
    }

    @Test
    public void rateRepliesOtherThanSuccessShowTheirDialogs() throws Exception {
        open();
        session.setSessionId("SESSION-GONE");
        type(R.id.eTxt_amount_from, "100");
        waitUntil(() -> sweetDialog() != null);
        assertEquals(activity.getString(R.string.session_expired), sweetDialog().getContentText());
        sweetDialog().dismiss();

        session.setSessionId("SESSION-C1001");
        chooseBeneficiary(2);
        waitUntil(() -> sweetDialog() != null);
        assertEquals("No rate for EGP", sweetDialog().getContentText());
    }

    /**
     * Opens HomeBeneficiaryListFragment in homeLayout, whose root view is the ListView. It waits
     * for the stub's three entries, then clicks the zero-based position.
     */
    private void chooseBeneficiary(int position) {
        view(R.id.img_choose_beneficiary).performClick();
        idle(0);
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.homeLayout);
        assertTrue(list instanceof HomeBeneficiaryListFragment);
        ListView listView = (ListView) list.getView();
        waitUntil(() -> listView.getAdapter().getCount() == 3);
        shadowOf(listView).performItemClick(position);
        idle(0);
    }

    @Test
    public void aChosenBeneficiaryReplacesTheDefaultAndRepricesTheAmount() throws Exception {
        open();
        type(R.id.eTxt_amount_from, "100");
        waitUntil(() -> text(R.id.eTxt_amount_to).equals("1942.25"));

        chooseBeneficiary(1);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.homeLayout));
        assertEquals("Jose Reyes", text(R.id.txt_beneficiary));
        assertEquals("PHP", text(R.id.txt_to_currency));
        assertEquals(R.drawable.flag_default, drawableOf((ImageView) view(R.id.img_cash_to)));
        SharedPreferences prefs = activity.getSharedPreferences("AljazeeraSession", 0);
        assertEquals("S-2002", prefs.getString("servNo", null));
        waitUntil(() -> text(R.id.eTxt_amount_to).equals("1355.2"));
        assertEquals("1 QAR = 15.4PHP", text(R.id.txt_currency_calc));
    }

    @Test
    public void theCurrencyRowOffersTheUsersThreeCurrencies() throws Exception {
        open();
        view(R.id.layout_currency_from).performClick();
        idle(0);
        CurrencyBottomSheetDialog sheet = (CurrencyBottomSheetDialog)
                activity.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof CurrencyBottomSheetDialog).findFirst().get();
        View list = sheet.getView();
        assertTrue(showsText(list, "QAR") && showsText(list, "USD") && showsText(list, "EUR"));

        findText(list, "USD").performClick();
        idle(0);
        assertEquals("USD", text(R.id.txt_from_currency));
        assertFalse(sheet.isAdded());
    }

    /**
     * Same steps as the sheet test, without its checks. It is used to change the from-currency
     * before other checks.
     */
    private void chooseCurrency(String code) {
        view(R.id.layout_currency_from).performClick();
        idle(0);
        Fragment sheet = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CurrencyBottomSheetDialog).findFirst().get();
        findText(sheet.getView(), code).performClick();
        idle(0);
    }

    @Test
    public void transferChecksTheFormThenHandsItToThePager() throws Exception {
        session.setSessionId("SESSION-GONE");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view(R.id.img_transfer).performClick();
        waitUntil(() -> showsText(activity.findViewById(android.R.id.content), activity.getString(R.string.choose_beneficiary)));

        session.setSessionId("SESSION-C1001");
        open();
        View content = activity.findViewById(android.R.id.content);
        view(R.id.img_transfer).performClick();
        waitUntil(() -> showsText(content, activity.getString(R.string.enter_amount)));

        ((EditText) view(R.id.eTxt_amount_from)).setText("0");
        ((EditText) view(R.id.eTxt_amount_to)).setText("5");
        view(R.id.img_transfer).performClick();
        waitUntil(() -> showsText(content, activity.getString(R.string.enter_valid_amount)));
        // amounts below 1 are never priced
        ((EditText) view(R.id.eTxt_amount_from)).setText("0.5");
        ((EditText) view(R.id.eTxt_amount_to)).setText("0.5");
        view(R.id.img_transfer).performClick();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());

        type(R.id.eTxt_amount_from, "100");
        waitUntil(() -> text(R.id.eTxt_amount_to).equals("1942.25"));
        // A priced amount moves the pager to item 2 and clears both amounts but keeps the
        // beneficiary. The pager then refuses touch, so it cannot be swiped back.
        view(R.id.img_transfer).performClick();
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertEquals("", text(R.id.eTxt_amount_from));
        assertEquals("", text(R.id.eTxt_amount_to));
        assertEquals("Rahul Nair", text(R.id.txt_beneficiary));
        long now = SystemClock.uptimeMillis();
        assertFalse(MainActivity.viewPager.onTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void menuItemsOpenTheirScreensOnTheBackStack() throws Exception {
        open();
        // The two arrays are paired by index, so each menu item must stay at the same position as
        // the fragment it opens.
        int[] items = {R.id.layout_branches, R.id.layout_calculator, R.id.layout_my_transfer, R.id.layout_news};
        Class<?>[] screens = {BranchesFragment.class, BeneficiaryNewFragment.class, HistoryFragment.class, NewsFragment.class};
        for (int i = 0; i < items.length; i++) {
            view(items[i]).performClick();
            idle(0);
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.homeLayout).getClass());
            assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
            // Popping after each item keeps the back-stack count at exactly one for the next
            // check.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void fingerprintLoginIsOfferedOnceWhenTheDeviceSupportsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints =
                Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setDefaultFingerprints(1);

        open();
        assertTrue(session.getIsDeviceSupportFingerprint());
        Dialog offer = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txt_enable_fingerprint) != null).findFirst().get();
        offer.findViewById(R.id.txt_enable_fingerprint).performClick();
        assertTrue(session.isFingerprintEnabled());
        assertFalse(offer.isShowing());

        // Fingerprint is turned off again and dialogs are cleared, yet reopening shows no offer,
        // so it is made only once.
        session.setFingerprintEnabled(false);
        ShadowDialog.reset();
        open();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.txt_enable_fingerprint) != null));
    }
}
