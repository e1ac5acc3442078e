/*
 * A strategy whose positions and threshold are set from outside and returned as they are. It
 * reports itself disabled and full-span with a span count of 0. Equality and hashing depend only
 * on the positions list.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class MetaThreadStrategy implements Strategy{

	/**
	 * Keeps the caller's list reference, so later changes to that list show up in findPositions
	 * and equals.
	 */
	@NonNull 
	private List<Integer> positions = Collections.emptyList();

	private int threshold;

	public void setPositions(@NonNull List<Integer> positions) {
		this.positions = positions;
	}
	
	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	@Override
	public List<Integer> findPositions(RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter) {
		return positions;
	}

	/**
	 * previousPosition is ignored. With the default threshold of 0, every non-negative position
	 * counts as the same section.
	 */
	@Override
	public boolean isSameSection(int previousPosition, int currentPosition) {
		return currentPosition >= threshold;
	}

	@Override
	public int getSpanCount() {
		return 0;
	}

	@Override
	public boolean isFullSpan() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * threshold is left out of both equals and hashCode, so strategies that differ only by
	 * threshold are equal and hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MetaThreadStrategy that = (MetaThreadStrategy) o;

		return positions.equals(that.positions);
	}

	@Override
	public int hashCode() {
		return positions.hashCode();
	}
}
