/*
 * AlbumAdapter's callbacks: a cell tap, and a check box's new state.
 */
package com.lorsaria.collegewithcustomize.interfaces;

public interface AlbumSelectListener {
    void onAlbumSelected(int position);

    void setFolderSelected(int position, boolean isSelected);
}
