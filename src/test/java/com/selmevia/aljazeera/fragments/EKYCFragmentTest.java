/*
 * Tests the e-KYC page, which is page 1 of the MainActivity pager. Front and back ID images are
 * picked through the crop activity, a clip is recorded through a camera intent, and all three are
 * uploaded. A backend stub stores each upload in a folder named after the customer. setUp starts
 * the stub inside a temporary uploads folder, logs in a known customer, builds the activity and
 * waits until the fragment has resumed before taking its view. The recordVideo and pickDocuments
 * helpers fill the slots in a fixed order so each test starts from the same filled form.
 */
package com.selmevia.aljazeera.fragments;

import static com.selmevia.aljazeera.TestSupport.forgetEarlierSnackbars;
import static com.selmevia.aljazeera.TestSupport.image;
import static com.selmevia.aljazeera.TestSupport.installCamera;
import static com.selmevia.aljazeera.TestSupport.logInKnownCustomer;
import static com.selmevia.aljazeera.TestSupport.pickImage;
import static com.selmevia.aljazeera.TestSupport.settle;
import static com.selmevia.aljazeera.TestSupport.showsText;
import static com.selmevia.aljazeera.TestSupport.startBackend;
import static com.selmevia.aljazeera.TestSupport.tap;
import static com.selmevia.aljazeera.TestSupport.video;
import static com.selmevia.aljazeera.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.activities.MainActivity;
import com.selmevia.aljazeera.rest.ApiClient;
import com.theartofdev.edmodo.cropper.CropImageActivity;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.BackendStub;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EKYCFragmentTest {

    /**
     * Gives every test a fresh root, so file counts under uploads never see files left by an
     * earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        forgetEarlierSnackbars();
        backend = startBackend(folder.newFolder("uploads"));
        logInKnownCustomer(RuntimeEnvironment.getApplication());
        // Granted before the activity is built, so the permission already holds when the fragment
        // first runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // viewPager is static on MainActivity. The fragment is attached asynchronously after the
        // switch, so the wait below must pass before the page view exists.
        MainActivity.viewPager.setCurrentItem(1);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof EKYCFragment && f.isResumed()));
        // Root view of the e-KYC fragment. Every later lookup and tap goes through it rather than
        // through the activity.
        page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EKYCFragment).findFirst().get().getView();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Answers one camera round trip. The tap must start a video-capture intent limited to 5
     * (EXTRA_DURATION_LIMIT counts seconds), and the result handed back is RESULT_OK with the test
     * clip's Uri as its data. A camera must be installed first, because without one the tap starts
     * nothing.
     */
    private void recordVideo() throws Exception {
        tap(EKYCFragment.class, page.findViewById(R.id.addVideoID));
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(5, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(video(activity)));
    }

    /**
     * Fills all three slots in order: front image, back image, then the camera and video. Both
     * upload tests rely on this full set.
     */
    private void pickDocuments() throws Exception {
        tap(EKYCFragment.class, page.findViewById(R.id.addFrontID));
        pickImage(activity, image(folder.getRoot(), "front.png", 40));
        tap(EKYCFragment.class, page.findViewById(R.id.addBackID));
        pickImage(activity, image(folder.getRoot(), "back.png", 30));
        installCamera(activity);
        recordVideo();
    }

    /**
     * Reads any TextView in the page. The ID input is also read this way, since an EditText is a
     * TextView.
     */
    private String status(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Each slot shows its tile only after a successful result, a cancel leaves the slot empty, and
     * the remove links hide tiles again and bring back the add button.
     */
    @Test
    public void tilesFillTheirSlotsAndRemoveClearsThem() throws Exception {
        tap(EKYCFragment.class, page.findViewById(R.id.addBackID));
        // Uses peek rather than get, so the pending crop intent stays queued for pickImage to
        // answer.
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        pickImage(activity, image(folder.getRoot(), "back.png", 30));
        assertEquals(View.VISIBLE, page.findViewById(R.id.selectedBackIdView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.selectedFrontIdView).getVisibility());

        tap(EKYCFragment.class, page.findViewById(R.id.addFrontID));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, page.findViewById(R.id.selectedFrontIdView).getVisibility());

        tap(EKYCFragment.class, page.findViewById(R.id.addVideoID));
        // No camera is installed yet, so tapping the video slot starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        installCamera(activity);
        tap(EKYCFragment.class, page.findViewById(R.id.addVideoID));
        // RESULT_OK with a null Intent carries no clip Uri, and the page answers with the retry
        // message instead of filling the tile.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        waitUntil(() -> showsText(activity.findViewById(android.R.id.content), "Sorry please try again"));
        recordVideo();
        assertEquals(View.VISIBLE, page.findViewById(R.id.selectedVideoView).getVisibility());

        tap(EKYCFragment.class, page.findViewById(R.id.removeBackText));
        tap(EKYCFragment.class, page.findViewById(R.id.removeVideoText));
        assertEquals(View.GONE, page.findViewById(R.id.selectedBackIdView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.addBackID).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.selectedVideoView).getVisibility());
    }

    @Test
    public void uploadChecksItsInputThenSendsTheThreeDocumentsOfTheSessionCustomer() throws Exception {
        View content = activity.findViewById(android.R.id.content);
        tap(EKYCFragment.class, page.findViewById(R.id.upload));
        waitUntil(() -> showsText(content, "ID cannot be empty"));
        ((TextView) page.findViewById(R.id.inputIDNumber)).setText("28435600123");
        tap(EKYCFragment.class, page.findViewById(R.id.upload));
        waitUntil(() -> showsText(content, "Select any ID image/video to upload"));

        pickDocuments();

        tap(EKYCFragment.class, page.findViewById(R.id.upload));
        // Read straight after the tap, before any reply, so this is the state while the uploads
        // are in flight.
        assertFalse(page.findViewById(R.id.upload).isEnabled());
        // The wait ends when the video status appears, and by then all three labels are checked.
        waitUntil(() -> page.findViewById(R.id.videoIDStatus).isShown());
        assertEquals("Upload Success", status(R.id.frontIDStatus));
        assertEquals("Upload Success", status(R.id.backIDStatus));
        assertEquals("Upload Success", status(R.id.videoIDStatus));
        File stored = new File(folder.getRoot(), "uploads/C1001");
        // Exactly one match per prefix shows each document was stored once.
        assertEquals(1, stored.list((d, n) -> n.startsWith("IDFront_cropped_")).length);
        assertEquals(1, stored.list((d, n) -> n.startsWith("IDBack_cropped_")).length);
        assertEquals(1, stored.list((d, n) -> n.equals("IDVIDEO_clip.mp4")).length);
        // The ID field is cleared after a fully successful upload.
        assertTrue(status(R.id.inputIDNumber).isEmpty());
    }

    @Test
    public void aFailedFrontCanBeReplacedAndRetriedWithTheId() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500));
            for (int i = 0; i < 3; i++) {
                server.enqueue(new MockResponse().setBody("{}"));
            }
            server.start();
            // BASE_URL is a static field, so assigning it points every later ApiClient call at
            // this mock server.
            ApiClient.BASE_URL = server.url("/").toString();
            ((TextView) page.findViewById(R.id.inputIDNumber)).setText("28435600123");
            pickDocuments();

            tap(EKYCFragment.class, page.findViewById(R.id.upload));
            waitUntil(() -> page.findViewById(R.id.videoIDStatus).isShown());
            assertEquals("Upload Failed", status(R.id.frontIDStatus));
            assertEquals("Upload Success", status(R.id.videoIDStatus));
            assertTrue(page.findViewById(R.id.frontRefresh).isShown());
            // The upload button stays disabled after a partial failure, so only the front refresh
            // can resend.
            assertFalse(page.findViewById(R.id.upload).isEnabled());

            // the failed image removed, its retry sends nothing; a new one picked, the retry sends it
            tap(EKYCFragment.class, page.findViewById(R.id.removeFrontText));
            tap(EKYCFragment.class, page.findViewById(R.id.frontRefresh));
            // Still 3, so the refresh after removing the image sent nothing.
            assertEquals(3, server.getRequestCount());
            tap(EKYCFragment.class, page.findViewById(R.id.addFrontID));
            pickImage(activity, image(folder.getRoot(), "front2.png", 20));
            tap(EKYCFragment.class, page.findViewById(R.id.frontRefresh));
            waitUntil(() -> "Upload Success".equals(status(R.id.frontIDStatus)));
            // Skips the three requests of the first round, so the next taken request is the retry.
            for (int i = 0; i < 3; i++) {
                server.takeRequest();
            }
            String retry = server.takeRequest().getBody().readUtf8();
            // The retry carries both the front marker and the ID number typed before the first
            // round, so the ID survives the failure.
            assertTrue(retry.contains("IDFront") && retry.contains("28435600123"));
        }
    }

    @Test
    public void aReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        ((TextView) page.findViewById(R.id.inputIDNumber)).setText("28435600123");
        pickDocuments();
        tap(EKYCFragment.class, page.findViewById(R.id.upload));
        controller.pause().stop().destroy();

        File stored = new File(folder.getRoot(), "uploads/C1001");
        // The wait sees the first file land, and the 300 ms settle gives any later request time to
        // arrive before the count of exactly one is checked.
        waitUntil(() -> stored.exists() && stored.list().length > 0);
        settle(300);
        assertEquals(1, stored.list().length);
    }
}
