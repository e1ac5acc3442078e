/*
 * Implemented by the meta-thread adapter. Row holders call it with the wanted state and the
 * gesture that caused it, and the adapter updates its selection, redraws the row and notifies its
 * listener.
 */
package ru.pelraro.ui.fragments.adapter.metathreads;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

/**
 * Keeps the selection of meta-thread rows; the rows ask it to (un)select their thread.
 */
public interface StateManager {
    void setThreadSelected(@NonNull MetaThread item, boolean selected, OnMailItemSelectedListener.SelectionChangedReason reason);
}
