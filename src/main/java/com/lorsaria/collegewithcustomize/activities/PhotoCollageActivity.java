/*
 * Turns the picker's list of paths into one square JPEG and hands it to the share screen. onCreate
 * reads the "imageList" extra and starts CollageTask, whose background pass fills a bitmap cell by
 * cell through Glide. onPostExecute then stores that bitmap in collage, shows it and enables the
 * save button. saveCollage compresses the stored bitmap to a timestamped file and passes its
 * absolute path on under "FinalURI" before finishing. The save step reads collage, so it depends
 * on the task having completed first.
 */
package com.lorsaria.collegewithcustomize.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lorsaria.collegewithcustomize.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Draws the pictures of the "imageList" extra into one square grid, and on save writes it as a
 * JPEG into the app's pictures folder before opening PhotoShareActivity with it.
 */
public class PhotoCollageActivity extends AppCompatActivity {
    /**
     * Edge of the square collage in pixels; both the bitmap size and the cell math use it.
     */
    static final int COLLAGE_SIZE = 1080;
    ArrayList<String> imagePaths;
    Bitmap collage;
    ImageView imgCollage;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocollage_activity);

        imagePaths = getIntent().getStringArrayListExtra("imageList");
        imgCollage = findViewById(R.id.imgCollage);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCollage();
            }
        });
        new CollageTask().execute();
    }

    /**
     * Loads each picture, or a video's frame, cropped to its cell off the main thread. A picture
     * that cannot be loaded leaves its cell white.
     */
    private class CollageTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            // Columns are the ceiling of the square root so the grid stays near square, and rows
            // round the count up over columns: 2 pictures give 2 columns, 1 row and cells of 540
            // by 1080, while 5 give 3 columns, 2 rows and cells of 360 by 540.
            int columns = (int) Math.ceil(Math.sqrt(imagePaths.size()));
            int rows = (imagePaths.size() + columns - 1) / columns;
            int cellWidth = COLLAGE_SIZE / columns;
            int cellHeight = COLLAGE_SIZE / rows;
            Bitmap bitmap = Bitmap.createBitmap(COLLAGE_SIZE, COLLAGE_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill also shows in grid cells past the last picture, such as the sixth
            // cell of a 3 by 2 grid holding 5.
            canvas.drawColor(Color.WHITE);
            for (int i = 0; i < imagePaths.size(); i++) {
                try {
                    // get() blocks until Glide delivers a bitmap already center-cropped to the
                    // cell size, and this blocking wait happens on the background thread, never
                    // the main one.
                    Bitmap picture = Glide.with(getApplicationContext()).asBitmap()
                            .load(imagePaths.get(i)).centerCrop()
                            .submit(cellWidth, cellHeight).get();
                    // Cells fill row by row: index i goes to column i % columns and row i /
                    // columns, so with 2 columns picture 1 lands at x 540, y 0.
                    canvas.drawBitmap(picture, (i % columns) * cellWidth, (i / columns) * cellHeight, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Set on the main thread, and the field that saveCollage compresses.
            collage = bitmap;
            imgCollage.setImageBitmap(collage);
            btnSave.setEnabled(true);
        }
    }

    private void saveCollage() {
        // The millisecond timestamp gives each save a new name, so earlier collages stay in the
        // folder for PhotoCreationActivity to list.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so the saved pixels differ slightly from the drawn
            // bitmap.
            collage.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save the collage", Toast.LENGTH_SHORT).show();
            // On a write failure the screen stays open and no share screen is started.
            return;
        }
        Intent intent = new Intent(this, PhotoShareActivity.class);
        // The value is a plain absolute file path.
        intent.putExtra("FinalURI", file.getAbsolutePath());
        startActivity(intent);
        // Finishing drops the collage screen from the back stack.
        finish();
    }
}
