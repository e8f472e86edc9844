/*
 * Gives Robolectric tests a media provider that answers from a list of files, and two ways to wait
 * for background work. One drains AsyncTask's serial executor and then the main looper. The other
 * polls the main looper until a condition holds or about ten seconds pass.
 */
package com.lorsaria.collegewithcustomize;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's media provider and waiting for background work. */
public class TestSupport {

    /**
     * Robolectric has no media provider. This one answers every query with one row per file in
     * files, the file's path in the DATA column.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Tests fill this before the code under test queries it; it is read on every query, so
         * later changes show on the next query.
         */
        public List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The projection must name the DATA column; without it, indexOf gives -1 and the row
            // write below throws.
            int dataColumn = Arrays.asList(projection).indexOf(MediaStore.Files.FileColumns.DATA);
            for (File file : files) {
                // Every column except DATA stays null, and the selection and sort order are
                // ignored, so rows come back in list order.
                Object[] row = new Object[projection.length];
                row[dataColumn] = file.getPath();
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Lets the AsyncTasks started so far finish in the background, then runs their results. */
    public static void finishAsyncTasks() throws Exception {
        // The serial executor runs tasks one at a time in the order they were queued, so once this
        // empty marker has run, every task queued before it has finished its background work.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Waits at most 20 seconds and then throws TimeoutException.
        marker.get(20, TimeUnit.SECONDS);
        // The finished tasks have posted their results to the main looper, and this idle delivers
        // them.
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, as Glide posts its results there from its threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Stops after at most 500 rounds of 20 ms, about ten seconds, and returns silently if done
        // never holds, so callers must check their condition again. If done already holds, it
        // returns without idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
