/*
 * Builds MainActivity through its full start-up in Robolectric, lets queued main-thread work run,
 * then renders the whole window into a bitmap and saves it as a PNG file.
 */
package com.lorsaria.collegewithcustomize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorsaria.collegewithcustomize.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app in Robolectric and draws the launcher's window into target/start.png. It is the
 * start command of the README (mvn -q test -Dtest=StartApp), not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the messages that start-up posted to the main looper, so the layout is finished
        // before the window is measured and drawn.
        shadowOf(getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The size comes from the finished layout; a width or height of zero would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity drawn to " + file.getAbsolutePath());
    }
}
