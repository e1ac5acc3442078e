/*
 * Contract for processing mail items into meta threads, finding one thread by login and folder id,
 * loading all threads asynchronously and getting an editor for a list of threads.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public interface MetaThreadManager {
    @NonNull
    <T extends MailItem<?>> ObservableFuture<Object> processItems(@NonNull List<T> list);

    @Nullable
    MetaThread findThread(@NonNull String login, long folderId);

    @NonNull
    ObservableFuture<List<MetaThread>> getThreads();

    @NonNull
    Editor<? extends Editor<?>> edit(@NonNull List<MetaThread> list);
}
