/*
 * Immutable pair of an operation value and its target cache, with value-based equality so two
 * requests naming the same value and cache compare and hash alike.
 */
package ru.pelraro.imageloader;

import androidx.annotation.NonNull;

import ru.pelraro.imageloader.cache.ImageCache;

/**
 * Parameter of a command that works on one image cache: the value the operation needs, such as a
 * key, together with the cache itself.
 */
public class ImageCacheOperationParam<T> {

    private final T value;
    @NonNull
    private final ImageCache cache;

    public ImageCacheOperationParam(T value, @NonNull ImageCache cache) {
        this.value = value;
        this.cache = cache;
    }

    public T getValue() {
        return value;
    }

    @NonNull
    public ImageCache getCache() {
        return cache;
    }

    /**
     * Equal for the same value on the same cache, so equal requests can share one command.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageCacheOperationParam<?> that = (ImageCacheOperationParam<?>) o;

        // A null value equals only another null value, so two params with a null value on the same
        // cache match.
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return cache.equals(that.cache);
    }

    @Override
    public int hashCode() {
        // A null value hashes as 0, matching the null handling in equals.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + cache.hashCode();
        return result;
    }
}
