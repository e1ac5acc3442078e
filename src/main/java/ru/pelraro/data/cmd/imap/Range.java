/*
 * Represents an integer span by offset and length, in two forms. Empty ranges share one singleton
 * that reports zeros everywhere and stays empty under shift and intersect. Non-empty ranges
 * compute their last index and exclusive end from offset and length. subList uses intersect to
 * clamp a range to a collection's bounds before taking that slice.
 */
package ru.pelraro.data.cmd.imap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

abstract class Range {
	private static final Range EMPTY_RANGE = new EmptyRange();

	/**
	 * Treats offset as a page index with page size length. For example, scaled(2, 10) gives offset
	 * 20 and length 10, covering 20..29.
	 */
	public static Range scaled(int offset, int length) {
		return create(offset * length, length);
	}

	public static Range create(int offset, int length) {
		if (length < 0) {
			throw new IllegalArgumentException("length should be non-negative");
		}
		if (length == 0) {
			return EMPTY_RANGE;
		} else {
			return new NotEmptyRange(offset, length);
		}
	}

	/**
	 * Both ends are inclusive and may come in either order. between(7, 3) gives offset 3 and
	 * length 5, covering 3..7.
	 */
	public static Range between(int left, int right) {
		int offset = Math.min(left, right);
		int right2 = Math.max(left, right);
		int length = right2 - offset + 1;
		return new NotEmptyRange(offset, length);
	}

	public abstract int getOffset();

	public abstract Range shift(int n);

	public abstract Range intersect(Range other);

	public abstract int getLength();

	public abstract int getLast();

	public abstract int getEndExclusive();

	public abstract<T> List<T> subList(Collection<T> elements);

	private static class NotEmptyRange extends Range {
		private final int mOffset;
		private final int mLength;

		private NotEmptyRange(int offset, int length) {
			mOffset = offset;
			mLength = length;
		}

		public int getOffset() {
			return mOffset;
		}

		public int getLength() {
			return mLength;
		}

		public int getLast() {
			return mOffset + mLength - 1;
		}

		public int getEndExclusive() {
			return mOffset + mLength;
		}

		public Range intersect(Range other) {
			// The zero-length check is needed because the empty range reports offset 0 and last 0,
			// which would otherwise look like the one-element span [0..0]. For example, [0..9]
			// intersected with [5..14] gives between(5, 9), which is offset 5 and length 5.
			if (getLast() < other.getOffset() || getOffset() > other.getLast() || other.getLength() == 0) {
				return create(mOffset, 0);
			} else {
				return between(Math.max(getOffset(), other.getOffset()),
						Math.min(getLast(), other.getLast()));
			}
		}

		@Override
		public<T> List<T> subList(Collection<T> elements) {
			// Clamps to 0..size so the slice never goes out of bounds. Offset 8 with length 5 on
			// 10 elements keeps indices 8 and 9. With no overlap, the empty range yields
			// subList(0, 0). The slice is taken from a new ArrayList copy of the elements.
			Range intersection = intersect(Range.create(0, elements.size()));
			return new ArrayList<T>(elements).subList(intersection.getOffset(), intersection.getEndExclusive());
		}

		public Range shift(int n) {
			return create(mOffset + n, mLength);
		}

		@Override
		public String toString() {
			return "NotEmptyRange{" +
					"mOffset=" + mOffset +
					", mLength=" + mLength +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			NotEmptyRange that = (NotEmptyRange) o;

			if (mOffset != that.mOffset) return false;
			if (mLength != that.mLength) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = mOffset;
			result = 31 * result + mLength;
			return result;
		}
	}

	/**
	 * Only reached through create with length 0. Its equality is object identity, which works
	 * because it is a single shared instance.
	 */
	private static class EmptyRange extends Range {
		public<T> List<T> subList(Collection<T> elements) {
			return Collections.emptyList();
		}

		@Override
		public int getOffset() {
			return 0;
		}

		@Override
		public Range shift(int n) {
			return this;
		}

		@Override
		public Range intersect(Range other) {
			return this;
		}

		@Override
		public int getLength() {
			return 0;
		}

		@Override
		public int getLast() {
			return 0;
		}

		@Override
		public int getEndExclusive() {
			return 0;
		}

		@Override
		public String toString() {
			return "NullRange";
		}
	}
}
