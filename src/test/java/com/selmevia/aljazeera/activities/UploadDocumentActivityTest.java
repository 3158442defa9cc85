/*
 * Exercises UploadDocumentActivity: picking the front and back ID images through the cropper,
 * recording a short video through a camera app, checking the form before upload, and the upload
 * chain. That chain sends front, back and video one after another and marks each slot with its
 * result. Helpers start the screen with customer code C1002 and ID 28960800456 as extras and fill
 * all three slots through TestSupport's pickers. ApiClient points either at MockWebServer for
 * scripted replies or at BackendStub, which stores the uploaded files under the test folder.
 * Failures are scripted by queueing HTTP 500 replies in the order the chain sends its requests.
 */
package com.selmevia.aljazeera.activities;

import static com.selmevia.aljazeera.TestSupport.forgetEarlierSnackbars;
import static com.selmevia.aljazeera.TestSupport.image;
import static com.selmevia.aljazeera.TestSupport.installCamera;
import static com.selmevia.aljazeera.TestSupport.pickImage;
import static com.selmevia.aljazeera.TestSupport.showsText;
import static com.selmevia.aljazeera.TestSupport.startBackend;
import static com.selmevia.aljazeera.TestSupport.tap;
import static com.selmevia.aljazeera.TestSupport.video;
import static com.selmevia.aljazeera.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.aljazeera.R;
import com.selmevia.aljazeera.heplers.SweetAlertDialog.SweetAlertDialog;
import com.selmevia.aljazeera.rest.ApiClient;
import com.theartofdev.edmodo.cropper.CropImage;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendStub;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UploadDocumentActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendStub backend;
    /**
     * Started only by the tests that script replies, yet shut down in tearDown after every test.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        forgetEarlierSnackbars();
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        server.shutdown();
    }

    private static UploadDocumentActivity start() {
        // Granted before launch, so the screen has no permission to request; the permission test
        // calls launch alone to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    private static UploadDocumentActivity launch() {
        // The customer code decides the upload folder, uploads/C1002, and the ID fills the
        // screen's ID field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDocumentActivity.class)
                .putExtra("customer_code", "C1002").putExtra("id_no", "28960800456");
        return Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
    }

    /** Picks the front and back images through the cropper and records the video. */
    private UploadDocumentActivity startWithDocuments(File back, boolean videoAsFile) throws Exception {
        UploadDocumentActivity activity = start();
        // Each tap resets the screen's double-tap guard, so taps in quick succession all count.
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addFrontID));
        pickImage(activity, image(folder.getRoot(), "front.png", 40));
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addBackID));
        pickImage(activity, back);
        // The camera is installed before the video tap, because without a camera the tap starts
        // nothing, as the video tile test shows.
        installCamera(activity);
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addVideoID));
        // Copies clip.mp4 into the cache and registers the media provider that resolves the
        // content URI to that file.
        Uri video = video(activity);
        // videoAsFile swaps the content URI for a file URI of the same cache file, so the screen
        // reads the video without the provider.
        if (videoAsFile) {
            video = Uri.fromFile(new File(activity.getCacheDir(), "clip.mp4"));
        }
        // Answers the pending camera request with the video URI, as a camera app would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(video));
        return activity;
    }

    /** Runs the upload chain against the replies queued on the mock server, until the video's shows. */
    private UploadDocumentActivity uploadToServer() throws Exception {
        // The server must run before its URL is taken; the caller queues the replies beforehand.
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        UploadDocumentActivity activity = startWithDocuments(image(folder.getRoot(), "back.png", 30), true);
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.upload));
        // The video is the last of the three items in the chain, so its status showing means every
        // request has been answered.
        waitUntil(() -> text(activity, R.id.videoIDStatus).isShown());
        return activity;
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void imageTilesOpenTheCropperAndFillTheirSlots() throws Exception {
        UploadDocumentActivity activity = start();
        // The ID extra fills the ID field at start.
        assertEquals("28960800456", text(activity, R.id.inputIDNumber).getText().toString());

        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addFrontID));
        // peek leaves the request in place for pickImage, which then takes it.
        ShadowActivity.IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // This is the cropper's request code, the one the screen's result handler checks.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        pickImage(activity, image(folder.getRoot(), "front.png", 40));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedFrontIdView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addFrontID).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.selectedFrontIDImage)).getDrawable());
        // Filling the front slot leaves the back slot hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.selectedBackIdView).getVisibility());

        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addBackID));
        pickImage(activity, image(folder.getRoot(), "back.png", 30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedBackIdView).getVisibility());

        // a cancelled crop changes nothing
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addFrontID));
        // RESULT_CANCELED with no data leaves the filled front slot as it was.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedFrontIdView).getVisibility());

        // Removing the front image brings back its add tile and leaves the back slot alone.
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.removeFrontText));
        assertEquals(View.GONE, activity.findViewById(R.id.selectedFrontIdView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addFrontID).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedBackIdView).getVisibility());
    }

    @Test
    public void videoTileAsksTheCameraForFiveSeconds() throws Exception {
        UploadDocumentActivity activity = start();
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addVideoID));
        // With no camera installed, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        installCamera(activity);
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addVideoID));
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        // The intent limits recording to 5 seconds.
        assertEquals(5, record.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        // A result without a URI shows an error and keeps the video slot hidden.
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> showsText(activity.findViewById(android.R.id.content), "Sorry please try again"));
        assertEquals(View.GONE, activity.findViewById(R.id.selectedVideoView).getVisibility());

        // With the media store URI, the slot shows and the add tile hides.
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(video(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectedVideoView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addVideoID).getVisibility());

        tap(UploadDocumentActivity.class, activity.findViewById(R.id.removeVideoText));
        assertEquals(View.GONE, activity.findViewById(R.id.selectedVideoView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addVideoID).getVisibility());
    }

    @Test
    public void uploadNeedsAnIdAndAllThreeDocuments() throws Exception {
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
        UploadDocumentActivity activity = start();
        View content = activity.findViewById(android.R.id.content);

        // An ID of only spaces counts as empty.
        text(activity, R.id.inputIDNumber).setText("   ");
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.upload));
        waitUntil(() -> showsText(content, "ID cannot be empty"));

        text(activity, R.id.inputIDNumber).setText("28960800456");
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addFrontID));
        pickImage(activity, image(folder.getRoot(), "front.png", 40));
        // Only the front image is picked, so the upload is refused with the selection message.
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.upload));
        waitUntil(() -> showsText(content, "Select any ID image/video to upload"));
        // Nothing was sent, and the button stays enabled after the refused upload.
        assertEquals(0, server.getRequestCount());
        assertTrue(activity.findViewById(R.id.upload).isEnabled());
    }

    @Test
    public void uploadSendsFrontBackAndVideoInTurnThenReturnsToRegistration() throws Exception {
        // BackendStub writes each upload under uploads followed by the customer code, inside the
        // test folder.
        backend = startBackend(folder.newFolder("uploads"));
        File back = image(folder.getRoot(), "back.png", 30);
        // This time the video is given as a content URI and resolved through the media provider.
        UploadDocumentActivity activity = startWithDocuments(back, false);

        tap(UploadDocumentActivity.class, activity.findViewById(R.id.upload));
        // Right after the tap, before any reply, the button is disabled and the front item's
        // progress is shown.
        assertFalse(activity.findViewById(R.id.upload).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frontIDProgress).getVisibility());
        // The dialog marks the end of the chain, and every status below is checked after it
        // appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        for (int status : new int[]{R.id.frontIDStatus, R.id.backIDStatus, R.id.videoIDStatus}) {
            assertEquals("Upload Success", text(activity, status).getText().toString());
            assertEquals(activity.getColor(R.color.color_green), text(activity, status).getCurrentTextColor());
        }
        File stored = new File(folder.getRoot(), "uploads/C1002");
        // The stored back image, whose name starts with IDBack_, must equal the picked file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(back.toPath()),
                Files.readAllBytes(stored.toPath().resolve(stored.list((d, n) -> n.startsWith("IDBack_"))[0])));
        // Exactly three files are stored: front, back and one video whose name is built from clip.
        assertEquals(3, stored.list().length);
        assertEquals(1, stored.list((d, n) -> n.startsWith("IDVIDEO_clip")).length);
        // docUploaded becomes 1 once all three items have succeeded.
        assertEquals("1", activity.getSharedPreferences("AljazeeraSession", 0).getString("docUploaded", null));

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Document upload successful", dialog.getContentText());
        // Confirming the dialog returns to registration as a fresh task, with exactly the
        // CLEAR_TASK and NEW_TASK flags.
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    @Test
    public void aFailedItemOffersRetryWhileTheChainGoesOn() throws Exception {
        // Replies in request order: front succeeds, back gets HTTP 500, video succeeds, and one
        // reply is left for the back retry.
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        UploadDocumentActivity activity = uploadToServer();
        assertEquals("Upload Success", text(activity, R.id.frontIDStatus).getText().toString());
        // The failed back item gets the failure text, the failure colour and its own retry button.
        assertEquals("Upload Failed", text(activity, R.id.backIDStatus).getText().toString());
        assertEquals(Color.parseColor("#C62828"), text(activity, R.id.backIDStatus).getCurrentTextColor());
        assertTrue(activity.findViewById(R.id.backRefresh).isShown());
        assertEquals("Upload Success", text(activity, R.id.videoIDStatus).getText().toString());
        // The upload button stays disabled after the chain, even with one item failed.
        assertFalse(activity.findViewById(R.id.upload).isEnabled());
        String first = server.takeRequest().getBody().readUtf8();
        // The first multipart body carries the front item name, the customer code and the ID
        // number.
        assertTrue(first.contains("IDFront") && first.contains("C1002") && first.contains("28960800456"));

        // the failed image removed, its retry sends nothing; a new one picked, the retry sends it
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.removeBackText));
        // With the back image removed, its retry sends no request, so the count stays at three.
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.backRefresh));
        assertEquals(3, server.getRequestCount());
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.addBackID));
        pickImage(activity, image(folder.getRoot(), "back2.png", 20));
        // After a new image is picked, the retry sends the fourth request.
        tap(UploadDocumentActivity.class, activity.findViewById(R.id.backRefresh));
        waitUntil(() -> "Upload Success".equals(text(activity, R.id.backIDStatus).getText().toString()));
        assertEquals(4, server.getRequestCount());
        // Skips the back request that failed; the video came third and the retried back image
        // fourth.
        server.takeRequest();
        String video = server.takeRequest().getBody().readUtf8();
        assertTrue(video.contains("IDVIDEO") && video.contains("filename=\"clip.mp4\""));
        assertTrue(server.takeRequest().getBody().readUtf8().contains("IDBack"));
        // Once the retried item succeeds, docUploaded is set and the success dialog shows.
        assertEquals("1", activity.getSharedPreferences("AljazeeraSession", 0).getString("docUploaded", null));
        assertEquals("Document upload successful", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void aFailedFrontKeepsItsRetryAndTheIdUntilItIsSent() throws Exception {
        // The front fails with HTTP 500, while back, video and the front retry get empty JSON
        // bodies.
        server.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{}"));
        }
        UploadDocumentActivity activity = uploadToServer();
        assertEquals("Upload Failed", text(activity, R.id.frontIDStatus).getText().toString());
        assertEquals("Upload Success", text(activity, R.id.videoIDStatus).getText().toString());
        assertTrue(activity.findViewById(R.id.frontRefresh).isShown());
        assertFalse(activity.findViewById(R.id.upload).isEnabled());

        tap(UploadDocumentActivity.class, activity.findViewById(R.id.frontRefresh));
        waitUntil(() -> "Upload Success".equals(text(activity, R.id.frontIDStatus).getText().toString()));
        // Skips the chain's three requests, front, back and video, to reach the retry.
        for (int i = 0; i < 3; i++) {
            server.takeRequest();
        }
        String retry = server.takeRequest().getBody().readUtf8();
        // The retried front still carries the ID number from the form.
        assertTrue(retry.contains("IDFront") && retry.contains("28960800456"));
        assertEquals("1", activity.getSharedPreferences("AljazeeraSession", 0).getString("docUploaded", null));
        assertEquals("Document upload successful", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void storagePermissionIsAskedAndUpGoesBack() {
        UploadDocumentActivity activity = launch();
        // Without the grant, the screen asks for storage permission as it starts.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // denied for good: not asked again
        activity.onRequestPermissionsResult(UploadDocumentActivity.REQUEST_PERMISSION, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The same object means no second permission request was recorded after the denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // The home item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
