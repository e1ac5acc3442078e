package ru.pelraro.config;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Looks up text by string resource id; the result may be null.
 */
public interface StringsStorage {
    @Nullable
    String getString(@StringRes int res);
}
