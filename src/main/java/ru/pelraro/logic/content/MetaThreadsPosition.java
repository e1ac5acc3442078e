package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.data.entities.MetaThread;

/**
 * Immutable holder of a list of meta threads, a list of integer positions and an index. The lists
 * are stored as given, not copied, so later changes to them show through the getters.
 */
public class MetaThreadsPosition {
    private final List<MetaThread> threads;
    private final List<Integer> positions;
    private final int index;

    public MetaThreadsPosition(@NonNull List<MetaThread> threads, @NonNull List<Integer> positions, int index) {
        this.threads = threads;
        this.positions = positions;
        this.index = index;
    }

    @NonNull
    public List<MetaThread> getThreads() {
        return threads;
    }

    @NonNull
    public List<Integer> getPositions() {
        return positions;
    }

    public int getIndex() {
        return index;
    }
}
