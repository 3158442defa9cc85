/*
 * Builds RegisterActivity under Robolectric with native graphics, and setup() carries it through
 * create, start, resume and becoming visible. It then draws the window's decor view into an ARGB
 * bitmap and saves that as a PNG. The fixed qualifiers give a 360 by 640 dp screen at xhdpi, which
 * is 720 by 1280 pixels at that density's factor of 2, so every run draws at the same size.
 */
package com.selmevia.aljazeera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selmevia.aljazeera.activities.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in Robolectric, its host here: opens the launcher screen and writes a screenshot
 * of it to the file named by -Dscreenshot (default target/register-screen.png). Not part of the
 * test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero; that is why the activity must already be visible through setup() at this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/register-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the try-with-resources closes
            // the file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + " written to " + file);
    }
}
