/*
 * Contract for grouping RecyclerView positions into sections: it finds positions, compares two
 * positions for the same section, and reports span settings and whether it is enabled.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface Strategy {
    List<Integer> findPositions(RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter);

    boolean isEnabled();

    boolean isSameSection(int position, int anotherPosition);

    int getSpanCount();

    boolean isFullSpan();
}
