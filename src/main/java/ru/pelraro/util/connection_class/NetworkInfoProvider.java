/*
 * Supplies the current NetworkInfo; callers must handle a null result.
 */
package ru.pelraro.util.connection_class;

import android.net.NetworkInfo;

import androidx.annotation.Nullable;

public interface NetworkInfoProvider {

    @Nullable
    NetworkInfo getNetworkInfo();
}
