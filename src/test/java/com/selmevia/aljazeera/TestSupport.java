package com.selmevia.aljazeera;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmevia.aljazeera.rest.ApiClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Helpers of the tests: the back end stand-in on loopback, waiting for answers on the main thread,
 * and finding shown text.
 */
public final class TestSupport {

    /** Starts the back end stand-in on a free loopback port and points the app at it. */
    public static BackendStub startBackend(File uploads) throws IOException {
        BackendStub backend = new BackendStub(Paths.get("stubs/backend/data.json"), uploads.toPath());
        ApiClient.BASE_URL = "http://127.0.0.1:" + backend.start(0) + "/";
        return backend;
    }

    /** Runs the main thread until the condition holds, for 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
