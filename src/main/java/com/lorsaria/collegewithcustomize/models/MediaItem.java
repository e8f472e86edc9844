/*
 * Mutable record shared by the adapters and screens: name, path and folderPath are fixed at
 * construction, while selected and position can change afterwards.
 */
package com.lorsaria.collegewithcustomize.models;

/**
 * One picture or video on disk. For an album entry the path is the album's cover and folderPath
 * its folder.
 */
public class MediaItem {
    private String name;
    private String path;
    private String folderPath;
    /**
     * Whether the whole album is checked in AlbumAdapter.
     */
    private boolean selected;
    /**
     * Index in the selected list at the time it was picked.
     */
    private int position;

    public MediaItem(String name, String path, String folderPath, boolean selected) {
        this.name = name;
        this.path = path;
        this.folderPath = folderPath;
        // position is not set here and stays 0 until setPosition is called.
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * AlbumAdapter sets this from its check box before notifying its listener.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
