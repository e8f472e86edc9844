/*
 * MediaAdapter calls onImageSelected with the tapped cell's item.
 */
package com.lorsaria.collegewithcustomize.interfaces;

import com.lorsaria.collegewithcustomize.models.MediaItem;

public interface ImageSelectListener {
    void onImageSelected(MediaItem image);
}
