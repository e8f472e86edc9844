/*
 * Builds the saved-collage list from the app's external pictures folder each time the screen is
 * created, and shows it through MediaAdapter with this activity as the tap callback. Every file in
 * that folder becomes one MediaItem, unfiltered and in the order listFiles returns. A tap passes
 * that file's absolute path to PhotoShareActivity under "FinalURI".
 */
package com.lorsaria.collegewithcustomize.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsaria.collegewithcustomize.R;
import com.lorsaria.collegewithcustomize.adapter.MediaAdapter;
import com.lorsaria.collegewithcustomize.interfaces.ImageSelectListener;
import com.lorsaria.collegewithcustomize.models.MediaItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the collages saved by PhotoCollageActivity. Tapping one opens it in PhotoShareActivity.
 */
public class PhotoCreationActivity extends AppCompatActivity implements ImageSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photocreation_activity);

        ArrayList<MediaItem> creations = new ArrayList<>();
        for (File file : getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()) {
            // The parent folder becomes folderPath and selected starts false; this screen reads
            // only the path.
            creations.add(new MediaItem(file.getName(), file.getAbsolutePath(), file.getParent(), false));
        }
        MediaAdapter adapter = new MediaAdapter(this, R.layout.piclist_row_list_album, creations);
        adapter.setCallback(this);
        ((GridView) findViewById(R.id.gridCreations)).setAdapter(adapter);
    }

    @Override
    public void onImageSelected(MediaItem image) {
        Intent intent = new Intent(this, PhotoShareActivity.class);
        intent.putExtra("FinalURI", image.getPath());
        // This screen is not finished, so it stays beneath the share screen.
        startActivity(intent);
    }
}
