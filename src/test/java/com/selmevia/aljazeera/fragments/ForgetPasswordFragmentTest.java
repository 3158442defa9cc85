/*
 * Tests the forgot-MPIN form on page 2 of the MainActivity pager: blank-field checks, the JSON
 * body it posts, and the SweetAlertDialog it turns into for success, refusal, an error status and
 * a failed call. Calls go to the backend stub by default. Tests that need other replies point
 * ApiClient.BASE_URL at the MockWebServer or at a closed port. The proceed helper fills the form
 * and returns the same dialog object once it has left its progress state.
 */
package com.selmevia.aljazeera.fragments;

import static com.selmevia.aljazeera.TestSupport.forgetEarlierSnackbars;
import static com.selmevia.aljazeera.TestSupport.logInKnownCustomer;
import static com.selmevia.aljazeera.TestSupport.showsText;
import static com.selmevia.aljazeera.TestSupport.startBackend;
import static com.selmevia.aljazeera.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

import backend.BackendStub;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub backend;
    /**
     * Created per test but started only by tests that need it. tearDown shuts it down either way.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        forgetEarlierSnackbars();
        backend = startBackend(folder.getRoot());
        logInKnownCustomer(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.viewPager.setCurrentItem(2);
        // Runs pending fragment transactions so the page 2 fragment and its view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ForgetPasswordFragment).findFirst().get().getView();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        server.shutdown();
    }

    private EditText field(int id) {
        return page.findViewById(id);
    }

    /** Fills the form, taps proceed and waits for the reply to be handled. */
    private SweetAlertDialog proceed(String mobile, String id) {
        // The country code is always 974, and the form joins it to the mobile number: "974" +
        // "55512345" gives "97455512345", as the success text and the sent mobileNo show.
        field(R.id.eTxt_country_code).setText("974");
        field(R.id.eTxt_mobile_no).setText(mobile);
        field(R.id.eTxt_national_id).setText(id);
        page.findViewById(R.id.btn_proceed).performClick();
        // Taken as the progress dialog the click opened. The wait ends when it closes or changes
        // type, because the same dialog becomes the success or error dialog in place.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitUntil(() -> !dialog.isShowing() || dialog.getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return dialog;
    }

    @Test
    public void proceedMarksEachBlankFieldAndSendsNothing() throws Exception {
        // The server is started and the URL repointed only so any request would be counted. Zero
        // requests proves nothing was sent.
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        Dialog welcome = ShadowDialog.getLatestDialog();

        page.findViewById(R.id.btn_proceed).performClick();
        assertEquals(activity.getString(R.string.error_mobile), field(R.id.eTxt_mobile_no).getError().toString());
        assertEquals(activity.getString(R.string.error_idno), field(R.id.eTxt_national_id).getError().toString());

        field(R.id.eTxt_mobile_no).setText("55512345");
        // An ID of spaces only is treated as blank, while the filled mobile field loses its
        // earlier error.
        field(R.id.eTxt_national_id).setText("   ");
        page.findViewById(R.id.btn_proceed).performClick();
        assertNull(field(R.id.eTxt_mobile_no).getError());
        assertEquals(activity.getString(R.string.error_idno), field(R.id.eTxt_national_id).getError().toString());
        // The latest dialog is still the welcome one, so no progress dialog was opened.
        assertEquals(welcome, ShadowDialog.getLatestDialog());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aKnownCustomerGoesOnToSetANewMpin() {
        SweetAlertDialog dialog = proceed("55512345", "28435600123");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, dialog.getAlertType());
        assertEquals("An OTP to reset your MPIN has been sent to 97455512345", dialog.getContentText());

        // Confirming success opens SetPasswordFragment in the more container and stores
        // pageFlagMore in the AljazeeraSession prefs. The home item then pops it and the form
        // shows again.
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.morefragment_container)
                instanceof SetPasswordFragment);
        assertEquals(41, activity.getSharedPreferences("AljazeeraSession", 0).getInt("pageFlagMore", 0));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.morefragment_container));
        assertTrue(page.isShown());
    }

    @Test
    public void refusalsShowTheServersMessageOrAGeneralOne() throws Exception {
        // The stub refuses ID "1", and its message is shown word for word in an error dialog.
        SweetAlertDialog refused = proceed("55512345", "1");
        assertEquals(SweetAlertDialog.ERROR_TYPE, refused.getAlertType());
        assertEquals("The mobile number and national ID do not match any customer.", refused.getContentText());
        refused.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Idles a full second, because the dialog is not closed as soon as confirm is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(refused.isShowing());

        // The HTTP status is 200, but the body's statusCode is "500". For that case the general
        // R.string.wrong text replaces the server's own message.
        server.enqueue(new MockResponse().setBody("{\"statusCode\":\"500\",\"message\":\"down\"}"));
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        SweetAlertDialog other = proceed("55512345", "28435600123");
        assertEquals(activity.getString(R.string.wrong), other.getContentText());
        // The form sends its fields wrapped in a "data" object as mobileNo and idNo.
        JsonObject sent = new JsonParser().parse(server.takeRequest().getBody().readUtf8())
                .getAsJsonObject().getAsJsonObject("data");
        assertEquals("97455512345", sent.get("mobileNo").getAsString());
        assertEquals("28435600123", sent.get("idNo").getAsString());
    }

    @Test
    public void aFailedCallClosesTheDialogAndNamesTheCause() throws Exception {
        // Binds a free port and closes it at once, so the call is refused and the failure path
        // runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiClient.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        SweetAlertDialog dialog = proceed("55512345", "28435600123");
        assertFalse(dialog.isShowing());
        waitUntil(() -> showsText(activity.findViewById(android.R.id.content), "No Connection! Please try again"));
        // an HTTP error closes the dialog too
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        assertFalse(proceed("55512345", "28435600123").isShowing());
    }
}
