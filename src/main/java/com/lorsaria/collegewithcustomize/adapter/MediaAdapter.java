/*
 * Binds MediaItems to picture cells and sends taps to an ImageSelectListener. getView gets a cell
 * from pictureCell, which the album grid shares, then attaches a listener carrying that position's
 * item; setCallback must be called before a tap. Glide loads each path asynchronously and shows
 * the placeholder until the picture arrives.
 */
package com.lorsaria.collegewithcustomize.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.lorsaria.collegewithcustomize.R;
import com.lorsaria.collegewithcustomize.interfaces.ImageSelectListener;
import com.lorsaria.collegewithcustomize.models.MediaItem;

import java.util.ArrayList;

/**
 * Picture grid: each cell shows one picture or video frame, and a tap hands its item on.
 */
public class MediaAdapter extends ArrayAdapter<MediaItem> {
    int layoutId;
    ImageSelectListener callback;

    public MediaAdapter(Context context, int layoutId, ArrayList<MediaItem> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    public void setCallback(ImageSelectListener callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Captured as final so the listener, re-set on each bind, hands over the item shown now,
        // not the one a recycled cell showed before.
        final MediaItem item = getItem(position);
        convertView = pictureCell(getContext(), layoutId, convertView, parent, item.getPath());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onImageSelected(item);
            }
        });
        return convertView;
    }

    /**
     * Inflates the cell unless a recycled one is given, and loads the picture into its imageItem.
     */
    static View pictureCell(Context context, int layoutId, View convertView, ViewGroup parent, String path) {
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        // into() on a reused ImageView replaces that view's earlier Glide request, so fast
        // scrolling does not paint an old picture into the cell.
        Glide.with(context)
                .load(path)
                .placeholder(R.drawable.empty_photo)
                .into((ImageView) convertView.findViewById(R.id.imageItem));
        return convertView;
    }
}
