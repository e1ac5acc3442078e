/*
 * Holds one drawable resource as a MimetypeFactory.MimeType, so a file kind resolved through that
 * factory carries the icon to draw.
 */
package ru.pelraro.filemanager.models;

import androidx.annotation.DrawableRes;

/**
 * The icon the file browser shows for one kind of file.
 */
public class FileType implements MimetypeFactory.MimeType {

    @DrawableRes
    private final int iconResId;

    public FileType(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
