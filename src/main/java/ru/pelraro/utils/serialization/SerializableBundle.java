/*
 * Wraps a Bundle through SerializableParcelable and passes Bundle.CREATOR to value(Creator) when
 * the Bundle is asked for.
 */
package ru.pelraro.utils.serialization;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A Bundle kept as parcel bytes, so it can be stored with Java serialization, for example in a
 * scheduled job.
 */
public class SerializableBundle extends SerializableParcelable<Bundle> {

    private static final long serialVersionUID = 1L;

    public SerializableBundle(@NonNull Bundle bundle) {
        super(bundle);
    }

    @Override
    public Bundle value() {
        return value(Bundle.CREATOR);
    }

    /**
     * Bundle has no equals of its own, so two wrappers are compared by the parcel bytes of their
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Each call marshals both values again, so every equality check costs two parcel writes.
        return Arrays.equals(ParcelableUtil.marshall(value()), ParcelableUtil.marshall(((SerializableBundle) obj).value()));
    }

    @Override
    public int hashCode() {
        // Hashes the same bytes that equals compares, so equal wrappers always get equal hash
        // codes.
        return Arrays.hashCode(ParcelableUtil.marshall(value()));
    }
}
