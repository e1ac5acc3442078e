/*
 * Wraps an attachment entry to present a downscaled image in its place. Identity, name, type, URI
 * and parcel calls go to the wrapped entry. Both size getters instead return the superclass's
 * getScaledSize, which is built from the fileSize and scaleFactor given at construction.
 * getInputStreamBlocking reads the wrapped image, decodes it at the sample size and re-encodes it
 * as JPEG. When the source carries EXIF or TIFF metadata, that metadata is copied into the new
 * JPEG.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class MailAttachEntryWrapper extends MailAttacheEntry {
    /**
     * Android uses this creator to rebuild a wrapper from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<MailAttachEntryWrapper> CREATOR = new Parcelable.Creator<MailAttachEntryWrapper>() {

        @Override
        public MailAttachEntryWrapper createFromParcel(Parcel in) {
            return new MailAttachEntryWrapper(in);
        }

        @Override
        public MailAttachEntryWrapper[] newArray(int size) {
            return new MailAttachEntryWrapper[size];
        }
    };
    private static final long serialVersionUID = -2875555723700779610L;
    private final MailAttacheEntry mWrapped;

    /**
     * Reads must follow the order writeToParcel writes: the superclass fields first, then the
     * wrapped entry.
     */
    private MailAttachEntryWrapper(Parcel in) {
        super(in);
        // MailAttacheEntry's class loader is used to instantiate the nested parcelable.
        mWrapped = in.readParcelable(MailAttacheEntry.class.getClassLoader());
    }

    /**
     * The super call receives the wrapped entry's original size, name, path and URI, plus the new
     * fileSize and scaleFactor. getFileSizeInBytes below reports the scaled size instead of that
     * original size.
     */
    public MailAttachEntryWrapper(MailAttacheEntry wrapped,
                                  int scaleFactor, long fileSize) {
        super(wrapped.getFileSizeInBytes(), wrapped.getFullName(),
                wrapped.getFilePath(), wrapped.getUri(),
                fileSize, scaleFactor);
        mWrapped = wrapped;
    }

    @Override
    public String getFilePath() {
        return mWrapped.getFilePath();
    }

    @Override
    public int hashCode() {
        return mWrapped.hashCode();
    }

    @Override
    public boolean isLocal() {
        return mWrapped.isLocal();
    }

    @Override
    public long getFileSizeInBytes() {
        // This and getContentLength both report the scaled size, not the wrapped original's size.
        return getScaledSize();
    }

    @Override
    public long getContentLength() {
        return getScaledSize();
    }

    @Override
    public String getContentType() {
        return mWrapped.getContentType();
    }

    @Override
    public String getCid() {
        return mWrapped.getCid();
    }

    @Override
    public boolean hasThumbnail() {
        return mWrapped.hasThumbnail();
    }

    @Override
    public Uri buildUri(AttachUriBuilder.AttachUriVisitor visitor) throws UnsupportedEncodingException {
        return mWrapped.buildUri(visitor);
    }

    @Override
    public String getFullName() {
        return mWrapped.getFullName();
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) throws IOException {
        // Full pixels are decoded because inJustDecodeBounds is false. The sample size is the
        // scale factor: with 4, a 4000x3000 image decodes to about 1000x750. BitmapFactory rounds
        // a value that is not a power of two down to one.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = getScaleFactor();
        Bitmap bitmap = BitmapFactory.decodeStream(mWrapped.getInputStreamBlocking(context), new Rect(), opts);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Re-encodes at JPEG quality 100 whatever the source format was. The bitmap is then
        // recycled because only the bytes are needed from this point on.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        bitmap.recycle();
        // A second stream is opened because decoding consumed the first. Metadata has to come from
        // the original, since Bitmap.compress writes no EXIF.
        TiffOutputSet outputSet = extractTiffOutputSet(
                mWrapped.getInputStreamBlocking(context));
        if (outputSet != null) {
            ByteArrayOutputStream rwStream = new ByteArrayOutputStream();
            try {
                // Inserts the original EXIF into the new JPEG bytes without touching the
                // compressed image data.
                new ExifRewriter()
                        .updateExifMetadataLossless(new ByteArrayInputStream(
                                os.toByteArray()), rwStream, outputSet);
                return new ByteArrayInputStream(rwStream.toByteArray());
            } catch (ImageReadException e) {
                e.printStackTrace();
            } catch (ImageWriteException e) {
                e.printStackTrace();
            }
        }
        // Reached when the source has no usable metadata or when copying it failed.
        return new ByteArrayInputStream(os.toByteArray());
    }

    /**
     * Returns a writable output set built from a JPEG's EXIF or from TIFF metadata. Any other
     * format, an absence of metadata, or a Sanselan error gives null. The display name is passed
     * as the file name Sanselan takes alongside the stream.
     */
    private TiffOutputSet extractTiffOutputSet(InputStream s) throws IOException {
        try {
            IImageMetadata metadata = Sanselan.getMetadata(s, mWrapped.getDisplayName());

            if (metadata != null) {
                final TiffImageMetadata tiffMeta;
                if (metadata instanceof JpegImageMetadata) {
                    final JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) metadata;
                    // If getExif returns null, the method ends in the null return below.
                    tiffMeta = jpegImageMetadata.getExif();
                } else if (metadata instanceof TiffImageMetadata) {
                    tiffMeta = (TiffImageMetadata) metadata;
                } else {
                    tiffMeta = null;
                }
                if (tiffMeta != null) {
                    return tiffMeta.getOutputSet();
                }
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (ImageWriteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both defer to the wrapped entry, so a wrapper matches its source
        // entry's identity.
        return mWrapped.equals(o);
    }

    @Override
    public String getUri() {
        return mWrapped.getUri();
    }

    @Override
    public String toString() {
        return mWrapped.toString();
    }

    @Override
    public String getId() {
        return mWrapped.getId();
    }

    @Override
    public void setId(String id) {
        mWrapped.setId(id);
    }

    @Override
    public String getType() {
        return mWrapped.getType();
    }

    @Override
    public SourceType getSourceType() {
        return mWrapped.getSourceType();
    }

    public MailAttacheEntry getWrappedEntry() {
        return mWrapped;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass fields, which is the order the Parcel constructor reads
        // them back in.
        dest.writeParcelable(mWrapped, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
