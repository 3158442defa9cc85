/*
 * Shared helpers that the screen tests lean on. Most of them act through process-wide state:
 * startBackend rewrites the static ApiClient.BASE_URL, setStatic, tap and forgetEarlierSnackbars
 * write static fields through reflection, and logInKnownCustomer writes the session and the stored
 * user that the app reads. waitUntil drives the Robolectric main looper while real threads deliver
 * HTTP replies, and findText and showsText search the visible view tree. installCamera, image,
 * video, pickImage and MediaProvider let a test hand picked images and recorded video back to a
 * screen, as the cropper and a camera app would.
 */
package com.selmevia.aljazeera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmevia.aljazeera.heplers.CommonUtils;
import com.selmevia.aljazeera.heplers.SessionManager;
import com.selmevia.aljazeera.model.UserModel;
import com.selmevia.aljazeera.rest.ApiClient;
import com.selmevia.aljazeera.sql.DatabaseManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackendStub;

/**
 * Helpers of the tests: the back end stand-in on loopback, waiting for answers on the main thread,
 * and finding shown text.
 */
public final class TestSupport {

    /** Starts the back end stand-in on a free loopback port and points the app at it. */
    public static BackendStub startBackend(File uploads) throws IOException {
        // The data file path is relative to the working directory, and uploaded files are written
        // under the given folder, where the upload tests look for them by customer code.
        BackendStub backend = new BackendStub(Paths.get("stubs/backend/data.json"), uploads.toPath());
        // start(0) asks for any free port and returns the one it bound. BASE_URL is static, so
        // every later call goes to this server until another test changes it.
        ApiClient.BASE_URL = "http://127.0.0.1:" + backend.start(0) + "/";
        return backend;
    }

    /**
     * Runs the main thread until the condition holds, for 10 s at most. Its clock moves on 10 ms a
     * round, so animations and delayed work go on as on a device.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is measured in wall time, not on the looper's clock, so a slow machine
        // still gets the full 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        // A condition that already holds returns at once, without running the looper at all.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws AssertionError, which ends both the loop and the test.
                fail("condition not reached in 10 s");
            }
            // Runs the main-thread messages that fall due within the next 10 ms of the looper's
            // clock, including posted replies and timed animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real 5 ms pause lets network and worker threads make progress and post their
                // results between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked, so callers need not declare it.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main thread for a while, so that replies on their way are handled. */
    public static void settle(int millis) {
        // This waits on wall time. Each round gains 10 ms on the looper's clock for at least 5 ms
        // of real sleep, so settle(100) moves the looper on by at most about 200 ms rather than
        // exactly 100. A value above 10 000 always fails, because waitUntil gives up after 10 s.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean showsText(View root, String text) {
        return findText(root, text) != null;
    }

    /** The shown TextView under root with exactly this text, or null. */
    public static View findText(View root, String text) {
        // The match is exact after toString, with no trimming or case folding. isShown also
        // requires every ancestor to be visible and attached. A null text throws
        // NullPointerException as soon as a shown TextView is reached.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first in child order, so the first match in layout order wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The customer C1001 of the back end stand-in, logged in: session and stored user. */
    public static void logInKnownCustomer(Context context) {
        // Writes the session values that mark C1001 as logged in, with its customer code and
        // session id.
        SessionManager session = new SessionManager(context);
        session.setCustCode("C1001");
        session.setSessionId("SESSION-C1001");
        session.setLogin(true);
        UserModel user = new UserModel();
        // The customer code and the name are stored through CommonUtils.encryptData, while the
        // currencies are stored as plain codes.
        user.setCustCode(CommonUtils.encryptData("C1001"));
        user.setName(CommonUtils.encryptData("Ahmed Ali"));
        user.setCurrency_code1("QAR");
        user.setCurrency_code2("USD");
        user.setCurrency_code3("EUR");
        DatabaseManager.saveUser(context, user);
    }

    /** Sets a static field of a screen, one the app keeps for the whole process. */
    public static void setStatic(Class<?> screen, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones. A
        // null target works only for static fields.
        Field field = screen.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Forgets the snackbar shown by an earlier test: the manager of snackbars lives as long as the
     * process, and the earlier test's main thread, which was to time that snackbar out, is gone.
     */
    public static void forgetEarlierSnackbars() throws ReflectiveOperationException {
        // The class is looked up by name and its static snackbarManager field is cleared, which
        // drops the record of the earlier test's snackbar.
        setStatic(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** Taps a view after the screens' 600 ms double-tap guard has passed. */
    public static void tap(Class<?> screen, View view) throws ReflectiveOperationException {
        // With the last click at 0 and the looper's clock moved a full second on, at least 1000 ms
        // separate the two, more than the 600 ms guard. The idle also runs any main-thread work
        // still pending from the previous step.
        setStatic(screen, "mLastClickTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Installs a camera app that records video. */
    public static void installCamera(Context context) {
        // The component exists only in the package manager, so nothing runs when it is started;
        // tests answer it with receiveResult.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        // Implicit activity intents resolve only to filters that carry CATEGORY_DEFAULT, so
        // without it the screen would find no camera.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    /** A real PNG image file of the given size. */
    public static File image(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Only the centre pixel is set, for example (20, 20) for size 40, and the rest stays
        // black. TYPE_INT_RGB has no alpha, so the PNG is opaque.
        image.setRGB(size / 2, size / 2, 0xC62828);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A real video, clip.mp4, in the app's cache, as the device's media store names it. */
    public static Uri video(Context context) throws IOException {
        // If the /clip.mp4 resource is missing, the stream is null and Files.copy throws
        // NullPointerException.
        try (InputStream in = TestSupport.class.getResourceAsStream("/clip.mp4")) {
            // REPLACE_EXISTING lets a test call video more than once.
            Files.copy(in, new File(context.getCacheDir(), "clip.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Registers MediaProvider under the media store authority, so the content resolver hands
        // queries on the returned URI to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // MediaProvider.query resolves the last segment, clip.mp4, to the file of that name in the
        // cache, which is the copy made above.
        return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/video/media/clip.mp4");
    }

    /**
     * Runs the cropper's activity as a user would: it asks for an image, the user picks the file,
     * and its result is handed back to the screen that opened it.
     */
    public static void pickImage(Activity screen, File picked) {
        // Takes and removes the screen's pending request, so a tile must have been tapped just
        // before. With no request pending this is null, and the next line throws.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // setup() makes the cropper start its own image pick, which the next line reads back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        // The file URI becomes the pick result, and the cropper sets its own result code and
        // intent from it.
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Passing crop.intent makes the screen receive the cropper's result under the request code
        // it used.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** The device's media store: the DATA column of a video is its file in the app's cache. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort order are ignored; every query gets one row holding
            // only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The URI's last segment names a file in the cache directory, whether or not that file
            // exists.
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
