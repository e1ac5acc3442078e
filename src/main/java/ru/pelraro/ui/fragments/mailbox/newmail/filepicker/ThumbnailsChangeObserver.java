/*
 * Callback that is told when the set of thumbnails has changed.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

interface ThumbnailsChangeObserver {
    void onThumbnailsChanged();
}
