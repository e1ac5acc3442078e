/*
 * Queries the provider's mini thumbnail tables for one image or video id, each returning a cursor
 * whose only column is the thumbnail file path. BitmapLoader.MediaType picks the matching class
 * and reads column 0 of the first row.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

public class ThumbnailQueries {

    public static class ImageThumbnailQuery implements ThumbnailQuery {

        private static final String[] PROJECTION = new String[] { MediaStore.Images.Thumbnails.DATA };

        private final ContentResolver resolver;

        public ImageThumbnailQuery(ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * The id is bound as an argument while the kind is inlined as a constant; the caller
         * closes the returned cursor.
         */
        @Override
        public Cursor queryThumbnailPath(long id) {
            return resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND + " AND " +
                            MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                    new String[] { String.valueOf(id) },
                    null);
        }
    }

    public static class VideoThumbnailQuery implements ThumbnailQuery {

        private static final String[] PROJECTION = new String[] { MediaStore.Video.Thumbnails.DATA };

        private final ContentResolver resolver;

        public VideoThumbnailQuery(ContentResolver resolver) {
            this.resolver = resolver;
        }

        /**
         * Same filter against the video thumbnail table, matched by video id instead of image id.
         */
        @Override
        public Cursor queryThumbnailPath(long id) {
            return resolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND + " AND " +
                            MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                    new String[] { String.valueOf(id) },
                    null);
        }
    }

}
