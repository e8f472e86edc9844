/*
 * Drives the path from a finished pick to the share and creations screens under Robolectric with
 * native graphics, so bitmaps are really drawn and decoded. setUp writes a red and a blue PNG and
 * starts PhotoCollageActivity with their paths. It then clicks save and keeps the resulting share
 * intent and file, so every test starts from that saved collage. The tests check the JPEG's size
 * and colors, the share preview, the share intents, navigation, the ad view and the creations
 * list.
 */
package com.lorsaria.collegewithcustomize;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.collegewithcustomize.activities.MainActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoCollageActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoCreationActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoShareActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageToShareTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    Application app;
    File collage;
    Intent shareIntent;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The picker's intent: the paths of the picks, in pick order.
        Intent intent = new Intent(app, PhotoCollageActivity.class);
        // Red is listed first, so it takes cell 0 on the left and blue takes cell 1 on the right.
        intent.putExtra("imageList", new ArrayList<>(Arrays.asList(picture(Color.RED), picture(Color.BLUE))));
        PhotoCollageActivity activity = Robolectric.buildActivity(PhotoCollageActivity.class, intent).setup().get();
        // saveCollage compresses the collage field that CollageTask's onPostExecute sets, so the
        // task has to have run before the click.
        TestSupport.finishAsyncTasks();
        activity.findViewById(R.id.btnSave).performClick();
        // The save click started PhotoShareActivity; its intent is kept so tests can launch the
        // share screen exactly as the app did.
        shareIntent = shadowOf(activity).getNextStartedActivity();
        collage = new File(shareIntent.getStringExtra("FinalURI"));
    }

    /**
     * Returns the path of a 60 by 40 PNG filled with one color; the file is named after the
     * color's int value, so the two colors never collide.
     */
    String picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = storage.newFile(color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    PhotoShareActivity share() {
        return Robolectric.buildActivity(PhotoShareActivity.class, shareIntent).setup().get();
    }

    /**
     * Compares channel by channel with a tolerance under 16, because JPEG compression shifts
     * colors slightly; alpha is ignored.
     */
    static void assertColor(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void collageOfThePicksIsSavedAsAJpegAndOpensTheShareScreen() {
        assertEquals(PhotoShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), collage.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(collage.getPath());
        assertEquals(1080, saved.getWidth());
        // With two picks the grid has 2 columns and 1 row, so each cell is 540 by 1080 and each 60
        // by 40 picture is center-cropped to fill it; (270, 540) is the middle of the red cell and
        // (810, 540) the middle of the blue one.
        assertColor(Color.RED, saved.getPixel(270, 540));
        assertColor(Color.BLUE, saved.getPixel(810, 540));
    }

    @Test
    public void shareScreenShowsTheSavedCollage() throws Exception {
        ImageView preview = share().findViewById(R.id.finalSavedImage);
        // The preview loads asynchronously, so the test waits for a drawable instead of checking
        // at once.
        TestSupport.idleUntil(() -> preview.getDrawable() != null);
        assertEquals(preview.getDrawable().getIntrinsicWidth(), preview.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void shareButtonsSendTheCollageThroughTheFileProvider() throws Exception {
        PhotoShareActivity activity = share();
        // Buttons pair by index with the package each send intent must target; null marks the
        // generic button, expected to use an image type while the others use a wildcard.
        int[] buttons = {R.id.facebookshare, R.id.whatsappshare, R.id.instashare, R.id.othershare};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(packages[i] == null ? "image/*" : "*/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream must be a content URI under the app's provider authority, and reading it
            // through the resolver must give exactly as many bytes as the saved file.
            assertEquals("content", stream.getScheme());
            assertEquals("com.lorsaria.collegewithcustomize.provider", stream.getAuthority());
            try (InputStream in = app.getContentResolver().openInputStream(stream)) {
                assertEquals(collage.length(), in.readAllBytes().length);
            }
        }
    }

    @Test
    public void creationsButtonOpensCreationsAndHomeOrBackOpenMain() {
        PhotoShareActivity activity = share();
        // getNextStartedActivity pops started intents in order, so each assert sees only the
        // intent of the action just before it.
        activity.findViewById(R.id.btn_creation).performClick();
        assertEquals(PhotoCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadedNativeAdFillsItsContainerAndHidesTheLoadingText() {
        PhotoShareActivity activity = share();
        // Once loaded, the native ad view is expected as the container's single child, with its
        // texts filled in and the loading label hidden.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount());
        assertFalse(((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.native_ad_body)).getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.native_ad_sponsored_label)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.native_ad_call_to_action).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txt_adload).getVisibility());
    }

    @Test
    public void creationsListTheSavedCollagesAndATapOpensOne() {
        PhotoShareActivity activity = share();
        activity.findViewById(R.id.btn_creation).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PhotoCreationActivity creations = Robolectric.buildActivity(PhotoCreationActivity.class, intent).setup().get();
        GridView grid = creations.findViewById(R.id.gridCreations);
        // Idling the main looper lets the GridView lay out its children, so getChildAt(0) returns
        // a cell.
        shadowOf(getMainLooper()).idle();
        // The only saved collage is the one from setUp, so the list is expected to hold one entry.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(creations).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped entry must pass the same absolute path that the collage screen sent.
        assertEquals(collage.getPath(), opened.getStringExtra("FinalURI"));
    }
}
