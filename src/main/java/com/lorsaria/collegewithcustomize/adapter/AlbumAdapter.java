/*
 * Binds album MediaItems to grid cells and reports taps to an AlbumSelectListener. getView reuses
 * MediaAdapter.pictureCell to load the cover from the item's path and sets the album name. It
 * rebinds both listeners on every call, so a recycled cell always reports its current position.
 * setCallback must run before any cell or check box is tapped.
 */
package com.lorsaria.collegewithcustomize.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsaria.collegewithcustomize.R;
import com.lorsaria.collegewithcustomize.interfaces.AlbumSelectListener;
import com.lorsaria.collegewithcustomize.models.MediaItem;

import java.util.ArrayList;

/**
 * Album grid: each cell shows the album's cover and name. A tap opens the album, the check box
 * selects or deselects all of its media.
 */
public class AlbumAdapter extends ArrayAdapter<MediaItem> {
    int layoutId;
    AlbumSelectListener callback;

    public AlbumAdapter(Context context, int layoutId, ArrayList<MediaItem> albums) {
        super(context, layoutId, albums);
        this.layoutId = layoutId;
    }

    public void setCallback(AlbumSelectListener callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final MediaItem album = getItem(position);
        // Passing convertView lets pictureCell reuse a recycled cell instead of inflating a new
        // one.
        convertView = MediaAdapter.pictureCell(getContext(), layoutId, convertView, parent, album.getPath());
        ((TextView) convertView.findViewById(R.id.txtAlbumName)).setText(album.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAlbumSelected(position);
            }
        });
        final CheckBox checkBox = convertView.findViewById(R.id.chkAlbum);
        // Restored from the item on every bind, so a recycled cell never keeps the previous
        // album's check.
        checkBox.setChecked(album.isSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener sees the box already toggled, so isChecked is the new state;
                // the item is updated before the listener is told.
                album.setSelected(checkBox.isChecked());
                callback.setFolderSelected(position, checkBox.isChecked());
            }
        });
        return convertView;
    }
}
