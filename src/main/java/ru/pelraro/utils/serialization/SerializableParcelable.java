/*
 * Lets a Parcelable pass through Java serialization by keeping only the bytes from
 * ParcelableUtil.marshall and rebuilding the object whenever it is needed. Subclasses implement
 * value() by handing their Creator to the protected value(creator). Hashing and equality rebuild
 * both objects on every call and compare the rebuilt values.
 */
package ru.pelraro.utils.serialization;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class SerializableParcelable<T extends Parcelable> implements Serializable {

    private final byte[] mSerializedObject;

    public SerializableParcelable(T value) {
        mSerializedObject = ParcelableUtil.marshall(value);
    }

    public abstract T value();

    protected T value(final Parcelable.Creator<T> creator) {
        return ParcelableUtil.unmarshall(mSerializedObject, creator);
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The classes must match exactly, so objects of two different subclasses are never equal,
        // even when their values are.
        if (obj == null || getClass() != obj.getClass()) return false;

        SerializableParcelable<?> another = (SerializableParcelable<?>) obj;
        return value().equals(another.value());
    }
}
