/*
 * Round-trips Parcelables through pooled Parcel objects. Each parcel is recycled in a finally
 * block, so it returns to the pool even when writing or reading throws.
 */
package ru.pelraro.utils.serialization;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Turns a Parcelable into the bytes of its parcel and back. The bytes are only meant to be read
 * back on the same platform version; values holding binders or file descriptors cannot be
 * marshalled.
 */
public class ParcelableUtil {

    @NonNull
    public static byte[] marshall(@NonNull Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            // marshall has already copied the bytes into a new array, so recycling the parcel
            // leaves the returned array intact.
            parcel.recycle();
        }
    }

    /**
     * A new object read by the creator from the bytes.
     */
    public static <T> T unmarshall(@NonNull byte[] bytes, @NonNull Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end of the data; without rewinding to 0,
            // the creator would start reading past it.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
