/*
 * Holds one picker thumbnail's media data (id, uri, byte size, optional pixel dimensions,
 * duration, orientation) plus a mutable checked flag, and carries it across Parcel boundaries.
 * Identity is the id alone, so two models with the same id compare equal even if their other
 * fields or checked state differ.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class ThumbnailViewModel implements Parcelable {

    private long id;

    private Uri uri;

    private long size;

    /**
     * Null when the dimensions are unknown; a null value is written to the parcel and read back as
     * null.
     */
    @Nullable
    private Point dimensions;

    private long duration;

    /**
     * The constructor does not set this, so a new model starts unchecked; only setChecked and
     * parcel restoring change it.
     */
    private boolean checked;

    private int orientation;

    ThumbnailViewModel(long id, Uri uri, long size, @Nullable Point dimensions, long duration,
            int orientation) {
        this.id = id;
        this.uri = uri;
        this.size = size;
        this.dimensions = dimensions;
        this.duration = duration;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    @Nullable
    public Point getDimensions() {
        return dimensions;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ThumbnailViewModel that = (ThumbnailViewModel) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves: id 0x1_0000_0002
        // becomes 0x1_0000_0003 after the XOR, which casts to 3.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; checked
        // goes last as one byte, 1 for true and 0 for false.
        dest.writeLong(this.id);
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this.size);
        dest.writeParcelable(this.dimensions, flags);
        dest.writeLong(this.duration);
        dest.writeInt(this.orientation);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    protected ThumbnailViewModel(Parcel in) {
        this.id = in.readLong();
        // The framework class loaders are passed so that readParcelable can rebuild the Uri and
        // the Point.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.size = in.readLong();
        this.dimensions = in.readParcelable(Point.class.getClassLoader());
        this.duration = in.readLong();
        this.orientation = in.readInt();
        this.checked = in.readByte() != 0;
    }

    public static final Creator<ThumbnailViewModel> CREATOR =
            new Creator<ThumbnailViewModel>() {
                @Override
                public ThumbnailViewModel createFromParcel(Parcel source) {
                    return new ThumbnailViewModel(source);
                }

                @Override
                public ThumbnailViewModel[] newArray(int size) {
                    return new ThumbnailViewModel[size];
                }
            };
}
