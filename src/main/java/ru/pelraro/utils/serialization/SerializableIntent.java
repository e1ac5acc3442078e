/*
 * Intent counterpart of SerializableBundle: it passes Intent.CREATOR to value(Creator), and
 * compares and hashes wrappers by marshalled bytes.
 */
package ru.pelraro.utils.serialization;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * An Intent kept as parcel bytes, so it can be stored with Java serialization, for example in a
 * scheduled job.
 */
public class SerializableIntent extends SerializableParcelable<Intent> {

    private static final long serialVersionUID = 1L;

    public SerializableIntent(@NonNull Intent intent) {
        super(intent);
    }

    @Override
    public Intent value() {
        return value(Intent.CREATOR);
    }

    /**
     * Intent has no equals of its own, so two wrappers are compared by the parcel bytes of their
     * values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The getClass check keeps a subclass instance from equalling this class. Both sides are
        // marshalled anew on every call.
        return Arrays.equals(ParcelableUtil.marshall(value()), ParcelableUtil.marshall(((SerializableIntent) obj).value()));
    }

    @Override
    public int hashCode() {
        // Built from the same bytes as equals, so equal wrappers share a hash code. The bytes are
        // recomputed on each call.
        return Arrays.hashCode(ParcelableUtil.marshall(value()));
    }
}
