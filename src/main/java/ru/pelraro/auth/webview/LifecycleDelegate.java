/*
 * Parcelable contract with methods to attach a context and message callback, handle an intent, and
 * release.
 */
package ru.pelraro.auth.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import ru.pelraro.auth.AuthMessageCallback;

public interface LifecycleDelegate extends Parcelable {

    void attach(Context context, AuthMessageCallback callback);

    void release();

    void handleIntent(Intent intent);
}
