/*
 * Only the exact endings listed match, so names ending ".Jpg" or ".heic" are left out.
 */
package com.lorsaria.collegewithcustomize.models;

import java.util.Arrays;
import java.util.List;

/**
 * File-name endings of the pictures and videos the picker lists. Matching is case-sensitive.
 */
public class FileExtensions {
    public static final List<String> extensions = Arrays.asList(
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp",
            ".JPG", ".JPEG", ".PNG", ".mp4", ".MP4");
}
