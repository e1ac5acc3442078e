/*
 * Describes one media-store item for listing and thumbnail loading; non-null PlaybackData marks a
 * video, and dimensions may be null.
 */
package ru.pelraro.filemanager.thumbsource;

import android.graphics.Point;
import android.net.Uri;

import androidx.annotation.Nullable;

public interface Thumbnail {

    long getId();

    @Nullable
    Point getDimensions();

    Uri getUri();

    int getOrientation();

    long getBucketId();

    String getBucketName();

    long getDateTaken();

    long getDateModified();

    @Nullable
    PlaybackData getPlaybackData();

    interface PlaybackData {

        long getDuration();

    }

}
