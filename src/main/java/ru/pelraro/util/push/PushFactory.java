package ru.pelraro.util.push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Builds the push transport of a build and the updater keeping its registration up to date.
 */
public interface PushFactory {

    @NonNull
    PushMessagesTransport createPushMessagesTransport(@NonNull Context context);

    @NonNull
    PushUpdater createPushUpdater(@NonNull Context context, @NonNull PushMessagesTransport transport);
}
