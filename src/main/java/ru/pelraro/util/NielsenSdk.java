package ru.pelraro.util;

import androidx.annotation.Nullable;

/**
 * The Nielsen measurement SDK as the application uses it, obtained through the Locator.
 */
public interface NielsenSdk {

    /**
     * URL of the page on which the user can opt out of Nielsen measurement; null or empty when the
     * SDK has none.
     */
    @Nullable
    String getOptOutUrl();
}
