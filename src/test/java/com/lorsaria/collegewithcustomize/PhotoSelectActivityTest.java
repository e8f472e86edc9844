/*
 * Exercises the picker against a fake media provider registered under the "media" authority, whose
 * file list mixes folders that should and should not become albums. openPicker can grant storage
 * permission and add max and min limits, then lets the background scans finish. Helpers find the
 * grids, cells and selection strip. The tests cover album scanning, permission results, limits,
 * folder order, back handling, picking, album check boxes and the Done step.
 */
package com.lorsaria.collegewithcustomize;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsaria.collegewithcustomize.activities.MainActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoCollageActivity;
import com.lorsaria.collegewithcustomize.activities.PhotoSelectActivity;
import com.lorsaria.collegewithcustomize.models.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    Application app;
    File tripA, tripB, tripC, petsA, petsD;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Modified times are in seconds: in Trip, b.png (3000) is newest, then c.mp4 (2000), then
        // a.jpg (1000), which fixes the folder order that one test expects.
        tripA = media("Trip/a.jpg", 1000);
        tripB = media("Trip/b.png", 3000);
        tripC = media("Trip/c.mp4", 2000);
        petsA = media("Pets/a.jpg", 1000);
        petsD = media("Pets/d.jpg", 1000);
        File empty = media("Other/empty.jpg", 1000);
        // Opening the file for writing again truncates it, leaving empty.jpg at zero bytes.
        new FileOutputStream(empty).close();
        // Every entry in Other is expected to be rejected: a dot-prefixed name, a zero-byte file,
        // a .heic ending and a .Jpg ending. The tests also expect no album for the Video and Image
        // folders, leaving only Pets and Trip.
        Robolectric.setupContentProvider(TestSupport.MediaProvider.class, "media").files = Arrays.asList(
                media("Video/v.mp4", 1000), media("Image/i.jpg", 1000), media("Other/.hidden.jpg", 1000),
                empty, media("Other/shot.heic", 1000), media("Other/upper.Jpg", 1000),
                tripA, tripB, tripC, petsA, petsD);
    }

    /**
     * Writes the file's own relative name as its content, so no file is empty, and converts the
     * modified time from seconds to milliseconds.
     */
    File media(String name, long modifiedSeconds) throws Exception {
        File file = new File(storage.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** Opens the picker the way MainActivity's button does, with extra limits when given. */
    PhotoSelectActivity openPicker(boolean granted, int... limits) throws Exception {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnStart).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // limits[0] is the maximum and limits[1] the minimum, so both must be given together.
        if (limits.length > 0) {
            intent.putExtra(PhotoSelectActivity.MAX_IMAGE_EXTRA_KEY, limits[0]);
            intent.putExtra(PhotoSelectActivity.MIN_IMAGE_EXTRA_KEY, limits[1]);
        }
        PhotoSelectActivity activity = Robolectric.buildActivity(PhotoSelectActivity.class, intent).setup().get();
        // Lets the background scans complete, so the album grid has its adapter when the tests
        // look at it.
        TestSupport.finishAsyncTasks();
        return activity;
    }

    static GridView albums(PhotoSelectActivity activity) {
        return activity.findViewById(R.id.gridViewAlbum);
    }

    static GridView folder(PhotoSelectActivity activity) {
        return activity.findViewById(R.id.gridViewListAlbum);
    }

    static String text(PhotoSelectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String count(int selected) {
        return String.format(app.getString(R.string.text_images), selected);
    }

    static View cell(GridView grid, int position) {
        // GridView only creates child views during layout, which runs when the main looper idles;
        // without this, getChildAt can return null.
        shadowOf(getMainLooper()).idle();
        return grid.getChildAt(position);
    }

    static void openAlbum(PhotoSelectActivity activity, int position) throws Exception {
        cell(albums(activity), position).performClick();
        // Opening an album starts a background folder scan, which must end before the folder grid
        // is read.
        TestSupport.finishAsyncTasks();
    }

    /** Taps the picture with the given name in the open folder grid. */
    static void pick(PhotoSelectActivity activity, String name) {
        GridView grid = folder(activity);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches by name only, so a name repeated within one folder would be tapped each time
            // it appears.
            if (((MediaItem) grid.getAdapter().getItem(i)).getName().equals(name)) {
                cell(grid, i).performClick();
            }
        }
    }

    static int stripCount(PhotoSelectActivity activity) {
        RecyclerView strip = activity.findViewById(R.id.recycler);
        return strip.getAdapter() == null ? 0 : strip.getAdapter().getItemCount();
    }

    @Test
    public void scanListsOneAlbumPerFolderByNameWithItsFirstQualifyingFileAsCover() throws Exception {
        PhotoSelectActivity activity = openPicker(true);

        GridView grid = albums(activity);
        // Only Pets and Trip qualify, ordered by name; Pets' cover is its a.jpg, the first of its
        // files in the provider list.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Pets", ((TextView) cell(grid, 0).findViewById(R.id.txtAlbumName)).getText().toString());
        assertEquals(petsA.getPath(), ((MediaItem) grid.getAdapter().getItem(0)).getPath());
        assertEquals("Trip", ((MediaItem) grid.getAdapter().getItem(1)).getName());
        assertEquals("Album", text(activity, R.id.txt_title));
        assertEquals(count(0), text(activity, R.id.txtTotalImage));
    }

    @Test
    public void permissionIsRequestedAndItsGrantStartsTheScan() throws Exception {
        PhotoSelectActivity activity = openPicker(false);
        // Without a prior grant the picker asks for READ_EXTERNAL_STORAGE and does not scan, so
        // the album grid has no adapter yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(albums(activity).getAdapter());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        TestSupport.finishAsyncTasks();
        assertEquals(2, albums(activity).getAdapter().getCount());
    }

    @Test
    public void deniedOrCancelledPermissionClosesThePicker() throws Exception {
        // An explicit denial and an empty result array, which the platform sends when the request
        // is cancelled, must both close the picker.
        for (int[] result : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
            PhotoSelectActivity activity = openPicker(false);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, result);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void invertedRangeOrMinimumBelowOneClosesThePicker() throws Exception {
        // Arguments are max then min: a maximum below the minimum and a minimum of 0 both close
        // the picker, while 5 and 2 keep it open.
        assertTrue(openPicker(true, 2, 3).isFinishing());
        assertTrue(openPicker(true, 5, 0).isFinishing());
        assertFalse(openPicker(true, 5, 2).isFinishing());
    }

    @Test
    public void albumOpensNewestFirstAndBackClosesItBeforeThePicker() throws Exception {
        PhotoSelectActivity activity = openPicker(true);
        openAlbum(activity, 1);

        GridView grid = folder(activity);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("Trip", text(activity, R.id.txt_title));
        assertEquals(3, grid.getAdapter().getCount());
        // Newest first: b.png at 3000 seconds, c.mp4 at 2000, a.jpg at 1000.
        assertEquals("b.png", ((MediaItem) grid.getAdapter().getItem(0)).getName());
        assertEquals("c.mp4", ((MediaItem) grid.getAdapter().getItem(1)).getName());
        assertEquals("a.jpg", ((MediaItem) grid.getAdapter().getItem(2)).getName());

        // The first back only hides the folder grid and restores the album title; the second back
        // finishes the picker.
        activity.findViewById(R.id.img_back).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("Album", text(activity, R.id.txt_title));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeTheFolderScanEndsLeavesNoneOfItsItemsToTheNextAlbum() throws Exception {
        PhotoSelectActivity activity = openPicker(true);
        CountDownLatch scanHeld = new CountDownLatch(1);
        // This task occupies the serial AsyncTask executor until the latch opens, so the Trip
        // folder scan started by the next click queues behind it and cannot finish before back is
        // pressed; the 20-second cap stops a missed countDown from hanging the test.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                scanHeld.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        cell(albums(activity), 1).performClick();
        activity.onBackPressed();
        scanHeld.countDown();
        TestSupport.finishAsyncTasks();

        openAlbum(activity, 0);
        // Pets has exactly two files, so any count above 2 means Trip's late scan leaked items
        // into it.
        assertEquals(2, folder(activity).getAdapter().getCount());
    }

    @Test
    public void tappedPictureJoinsTheStripAndItsDeleteButtonRemovesIt() throws Exception {
        PhotoSelectActivity activity = openPicker(true);
        openAlbum(activity, 1);
        // The video is picked first, so it sits at strip position 0, where its ivPause marker is
        // expected.
        pick(activity, "c.mp4");
        pick(activity, "b.png");
        assertEquals(2, stripCount(activity));
        assertEquals(count(2), text(activity, R.id.txtTotalImage));

        RecyclerView strip = activity.findViewById(R.id.recycler);
        shadowOf(getMainLooper()).idle();
        View video = strip.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, video.findViewById(R.id.ivPause).getVisibility());
        video.findViewById(R.id.btnDelete).performClick();
        assertEquals(1, stripCount(activity));
        assertEquals(count(1), text(activity, R.id.txtTotalImage));
    }

    @Test
    public void sameNameAgainOrAPickPastTheMaximumIsIgnoredAndACheckPastItToasts() throws Exception {
        PhotoSelectActivity activity = openPicker(true, 2, 1);
        openAlbum(activity, 1);
        // With max 2 and min 1: Trip's a.jpg is picked first; Pets' a.jpg is then refused because
        // that name is already picked, d.jpg fills the second slot, and Trip's b.png is refused as
        // a third pick.
        pick(activity, "a.jpg");
        activity.onBackPressed();
        openAlbum(activity, 0);
        pick(activity, "a.jpg");
        assertEquals(1, stripCount(activity));
        pick(activity, "d.jpg");
        activity.onBackPressed();
        openAlbum(activity, 1);
        pick(activity, "b.png");
        assertEquals(2, stripCount(activity));
        assertEquals(count(2), text(activity, R.id.txtTotalImage));

        activity.onBackPressed();
        // Checking Trip with the strip full adds nothing; three toasts are expected over the whole
        // sequence, the latest naming the limit of 2.
        cell(albums(activity), 1).findViewById(R.id.chkAlbum).performClick();
        assertEquals(2, stripCount(activity));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Limit 2 item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingAnAlbumAddsAllItsMediaAndUncheckingRemovesThem() throws Exception {
        PhotoSelectActivity activity = openPicker(true);
        // Index 1 is Trip, whose check box adds its three media at once and, on a second click,
        // removes them.
        View trip = cell(albums(activity), 1).findViewById(R.id.chkAlbum);
        trip.performClick();
        assertEquals(3, stripCount(activity));
        assertEquals(count(3), text(activity, R.id.txtTotalImage));
        trip.performClick();
        assertEquals(0, stripCount(activity));
        assertEquals(count(0), text(activity, R.id.txtTotalImage));
    }

    @Test
    public void uncheckRemovesSameNamedPicksToo() throws Exception {
        PhotoSelectActivity activity = openPicker(true);
        openAlbum(activity, 0);
        pick(activity, "a.jpg");
        activity.onBackPressed();
        View pets = cell(albums(activity), 0).findViewById(R.id.chkAlbum);
        // Checking Pets adds both its files even though a.jpg was already picked by hand, giving 3
        // strip entries.
        pets.performClick();
        assertEquals(3, stripCount(activity));
        // Unchecking removes every pick named like Pets' files, including the hand-picked a.jpg,
        // leaving none.
        pets.performClick();
        assertEquals(0, stripCount(activity));
        assertEquals(count(0), text(activity, R.id.txtTotalImage));
    }

    @Test
    public void doneBelowTheMinimumWarnsElseOpensTheCollageWithThePicksInOrder() throws Exception {
        // With a minimum of 2, Done after a single pick only toasts and starts nothing.
        PhotoSelectActivity activity = openPicker(true, 10, 2);
        openAlbum(activity, 1);
        pick(activity, "c.mp4");
        activity.findViewById(R.id.btnDone).performClick();
        assertEquals("Please Select Minimun 2 Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pick(activity, "a.jpg");
        activity.findViewById(R.id.btnDone).performClick();
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoCollageActivity.class.getName(), collage.getComponent().getClassName());
        // The imageList extra keeps pick order, c.mp4 before a.jpg, and holds absolute paths; the
        // picker finishes after starting the collage.
        assertEquals(Arrays.asList(tripC.getAbsolutePath(), tripA.getAbsolutePath()),
                collage.getStringArrayListExtra("imageList"));
        assertTrue(activity.isFinishing());
    }
}
