package ru.pelraro.filemanager.thumbsource;

/**
 * Marks a source the bitmaps of thumbnails come from.
 */
public interface BitmapSource {
}
