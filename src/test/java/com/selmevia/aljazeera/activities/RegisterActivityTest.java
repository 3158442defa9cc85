/*
 * Exercises RegisterActivity under Robolectric. The tests cover what it shows when nobody is
 * logged in, where it sends a stored session, how it checks the form, what it posts and how it
 * routes each reply status to the next screen. Network cases run against MockWebServer for exact
 * requests and scripted replies, or against BackendStub for the known customers. In both cases
 * ApiClient.BASE_URL is redirected before the screen starts. login() is the common path: it fills
 * the three fields, taps Login and drives the main looper until the progress dialog closes or
 * turns into another type.
 */
package com.selmevia.aljazeera.activities;

import static com.selmevia.aljazeera.TestSupport.forgetEarlierSnackbars;
import static com.selmevia.aljazeera.TestSupport.showsText;
import static com.selmevia.aljazeera.TestSupport.startBackend;
import static com.selmevia.aljazeera.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmevia.aljazeera.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import backend.BackendStub;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * A fresh folder for each test, given to BackendStub for uploads and deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub backend;
    /**
     * JUnit makes a new instance for every test, so each test gets its own unstarted server, and
     * only some of the tests start it.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Clears snackbar state left by earlier tests in the same process, so error messages can
        // show.
        forgetEarlierSnackbars();
        // Fixes ANDROID_ID at dev-42, the device id the tests expect both in preferences and in
        // the login request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev-42");
    }

    @After
    public void tearDown() throws Exception {
        // Only the tests that use BackendStub set this field.
        if (backend != null) {
            backend.stop();
        }
        server.shutdown();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the preferences file where the screen stores deviceId,
        // mobileNo and idNo in these tests.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AljazeeraSession", 0);
    }

    private static RegisterActivity start() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Fills the form, taps login and runs until the reply has been handled. */
    private static RegisterActivity login(String countryCode, String mobile, String id) {
        RegisterActivity activity = start();
        ((EditText) activity.findViewById(R.id.eTxt_country_code)).setText(countryCode);
        ((EditText) activity.findViewById(R.id.eTxt_mobile_no)).setText(mobile);
        ((EditText) activity.findViewById(R.id.eTxt_national_id)).setText(id);
        activity.findViewById(R.id.btn_Login).performClick();
        // The tap must create the progress dialog synchronously; the cast assumes the latest
        // dialog is a SweetAlertDialog.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The wait ends once the dialog is dismissed or has switched from the spinner to another
        // type, such as the error shown for a 401; both mean the reply has been handled.
        waitUntil(() -> !dialog.isShowing() || dialog.getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        return activity;
    }

    private static View content(Activity activity) {
        // android.R.id.content is the root of the screen's own layout, where showsText searches
        // for messages.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void notLoggedInShowsTheRegistrationForm() {
        RegisterActivity activity = start();

        // Not finishing means the screen stayed open instead of forwarding elsewhere.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eTxt_mobile_no).getVisibility());
        assertTrue(activity.findViewById(R.id.eTxt_country_code).isShown());
        assertTrue(activity.findViewById(R.id.eTxt_national_id).isShown());
        assertEquals("Login", ((Button) activity.findViewById(R.id.btn_Login)).getText().toString());
        assertEquals("Forgot MPIN?", ((TextView) activity.findViewById(R.id.txt_forgot_mpin)).getText().toString());
        // The device id is stored on start even without a login.
        assertEquals("dev-42", prefs().getString("deviceId", null));
    }

    @Test
    public void loggedInUserIsSentOnToFingerprintOrMpinLogin() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // A login with fingerprint enabled and no session timeout sends the screen on to
        // fingerprint login, and the screen finishes.
        session.setLogin(true);
        session.setFingerprintEnabled(true);

        RegisterActivity activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(FingerprintActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("dev-42", prefs().getString("deviceId", null));

        // The same stored session plus the timeout flag sends the next start to MPIN login
        // instead, even though fingerprint is still enabled.
        session.setIsSessionOut(true);
        activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(MPinLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginNamesTheFirstEmptyFieldAndSendsNothing() throws Exception {
        // The server is started only to count requests; nothing is queued, because nothing may be
        // sent.
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        RegisterActivity activity = start();

        activity.findViewById(R.id.btn_Login).performClick();
        // With every field empty, the mobile number error comes first.
        waitUntil(() -> showsText(content(activity), activity.getString(R.string.error_mobile)));

        ((EditText) activity.findViewById(R.id.eTxt_mobile_no)).setText("55512345");
        // Once the mobile number is filled in, the missing ID is reported next.
        activity.findViewById(R.id.btn_Login).performClick();
        waitUntil(() -> showsText(content(activity), activity.getString(R.string.error_idno)));

        // No request reached the server, and no progress dialog was ever created.
        assertEquals(0, server.getRequestCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginSendsTheJoinedNumberWithIdAndDevice() throws Exception {
        // The reply is HTTP 200 with statusCode 404 in its body; the screen routes on that body
        // field.
        server.enqueue(new MockResponse().setBody("{\"statusCode\":\"404\",\"message\":\"New\",\"isKYCEnabled\":\"N\"}"));
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();

        RegisterActivity activity = login("974", "55512345", "28435600123");

        // takeRequest blocks until a request arrives, but login has already waited for the reply,
        // so the request is there. The fields sit inside a data object of the JSON body.
        JsonObject sent = new JsonParser().parse(server.takeRequest().getBody().readUtf8())
                .getAsJsonObject().getAsJsonObject("data");
        // Country code and number are joined with no separator: 974 and 55512345 give 97455512345.
        assertEquals("97455512345", sent.get("mobileNo").getAsString());
        assertEquals("28435600123", sent.get("idNo").getAsString());
        assertEquals("ANDROID", sent.get("deviceType").getAsString());
        assertEquals("dev-42", sent.get("deviceId").getAsString());
        // The joined number and the ID are also kept in preferences.
        assertEquals("97455512345", prefs().getString("mobileNo", null));
        assertEquals("28435600123", prefs().getString("idNo", null));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("97455512345", next.getStringExtra("mobileNo"));
        assertEquals("28435600123", next.getStringExtra("idNo"));
        // The reply's isKYCEnabled value is passed on unchanged.
        assertEquals("N", next.getStringExtra("isKYCEnabled"));
    }

    @Test
    public void eachReplyOfTheBackEndRoutesAsTheCodeSays() throws Exception {
        // BackendStub answers from its data file, so each mobile and ID pair below gets the reply
        // its case lists.
        backend = startBackend(folder.getRoot());
        Object[][] cases = {
                // mobile, ID, screen opened (405, 200, 201 with KYC done or not needed, then pending; 404)
                {"55534567", "29035600789", VerifyOTPActivity.class},
                {"55567890", "29235600333", UploadDocumentActivity.class},
                {"55556789", "29135600222", SetCredentialsActivity.class},
                {"55523456", "28960800456", UploadDocumentActivity.class},
                {"55578901", "29335600444", UploadDocumentActivity.class},
                {"55599999", "30035600555", RegisterNewActivity.class},
        };
        for (Object[] c : cases) {
            RegisterActivity activity = login("974", (String) c[0], (String) c[1]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The mobile number labels the failing case in the assertion message.
            assertEquals(c[0].toString(), ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
            if (c[2] == UploadDocumentActivity.class) {
                // Only the upload screen's extras are checked: the customer code from the reply
                // and the ID typed on the form.
                assertTrue(next.getStringExtra("customer_code").startsWith("C100"));
                assertEquals(c[1], next.getStringExtra("id_no"));
            }
        }
        // This uses the same mobile as the 404 case with another ID, and BackendStub replies with
        // isKYCEnabled Y, which is passed on unchanged.
        assertEquals("Y", shadowOf(login("974", "55599999", "1")).getNextStartedActivity().getStringExtra("isKYCEnabled"));

        // 401: the dialog turns into the error with the server's message
        RegisterActivity blocked = login("974", "55545678", "28535600999");
        // login stopped waiting because the dialog changed type, so it is still showing.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("Your account is blocked. Please contact a branch.", dialog.getContentText());
        assertNull(shadowOf(blocked).getNextStartedActivity());

        // 201 with KYC done: logged in, on to MPIN login
        RegisterActivity known = login("974", "55512345", "28435600123");
        assertEquals(MPinLoginActivity.class.getName(),
                shadowOf(known).getNextStartedActivity().getComponent().getClassName());
        // The MPIN login route also finishes this screen and records the login in the session.
        assertTrue(known.isFinishing());
        assertTrue(new SessionManager(known).isLoggedIn());
    }

    @Test
    public void aFailedCallClosesTheDialogAndNamesTheCause() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket frees it again, so the call
        // meets a closed port and cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApiClient.BASE_URL = "http://127.0.0.1:" + closedPort + "/";
        RegisterActivity offline = login("974", "55512345", "28435600123");
        // The progress dialog is dismissed before the cause is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> showsText(content(offline), "No Connection! Please try again"));

        // Replies are served in queue order: this unparseable body goes to the next login, and the
        // two queued below go to the two logins after it.
        server.enqueue(new MockResponse().setBody("not json"));
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        RegisterActivity garbled = login("974", "55512345", "28435600123");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> showsText(content(garbled), "Unknown Error! Please try again"));

        // an HTTP error, then a status this screen has no branch for: the dialog closes, no screen opens
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("{\"statusCode\":\"500\",\"message\":\"Busy\"}"));
        // Each pass uses the next queued reply, first the HTTP 500 and then the body status 500.
        for (int i = 0; i < 2; i++) {
            RegisterActivity refused = login("974", "55512345", "28435600123");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(refused).getNextStartedActivity());
        }
    }

    @Test
    public void forgotMpinLinkOpensItsScreen() {
        RegisterActivity activity = start();
        // No server is needed, because the link starts the next screen directly.
        activity.findViewById(R.id.txt_forgot_mpin).performClick();
        assertEquals(ForgotMPinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckAndAppIndexingRunThroughTheScreensLife() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity activity = controller.get();

        // Delivers a cancelled result for MY_REQUEST_CODE straight to the screen's handler, which
        // answers by showing the text Downloading start.
        activity.onActivityResult(activity.MY_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        waitUntil(() -> showsText(content(activity), "Downloading start"));

        // Drives the rest of the lifecycle so that the pause, stop and destroy callbacks run; the
        // test fails if any of them throws.
        controller.pause().stop().destroy();
    }
}
