/*
 * Callbacks that the meta-thread adapter and its row holders send to the screen owning the list;
 * each one receives the thread the row was showing at that moment.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;

/**
 * What the user does with a meta-thread row: its quick actions shown and hidden, delete, mark as
 * read, and opening the folder it stands for.
 */
public interface MetaThreadActionListener {

    void onShow(@NonNull MetaThread metaThread);

    void onDelete(@NonNull MetaThread metaThread);

    void onMarkRead(@NonNull MetaThread metaThread);

    void onOpenFolder(@NonNull MetaThread metaThread);

    void onHide(@NonNull MetaThread metaThread);
}
